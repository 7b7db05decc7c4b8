/*
 * Fills each row of a room list from a DTOsalones entry: a notification icon, the room name and a
 * connected-player count, all sized in pixels from the list width. getView inflates or reuses a
 * row, rebuilds the children's layout params and sets the row background from the login flag and
 * the room id. When the flag is 0, room 0 is the only room with the plain box. When the flag is 1,
 * room 0 is the only room with the disabled box.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.txl.domino.R;

import dto.DTOsalones;

import java.util.ArrayList;

public class SalonesItemAdapter extends ArrayAdapter<DTOsalones>{
	
	private ArrayList<DTOsalones> salones;
	private Context context;
	
	private int myWidth, myHeight;
	/**
	 * Only the values 0 and 1 make some rooms look disabled; any other value gives every room the
	 * plain box.
	 */
	private int logged;
	
	public SalonesItemAdapter(Context context, int textViewResourceId, ArrayList<DTOsalones> objects, int height, int width, int log) {
		super(context, textViewResourceId, objects);
	
		salones = objects;
	    this.context = context;
	    this.myWidth = width;
	    // Height also comes from width, so every size scales with width. With width 900 the icon is 50
	    // px square and the name is 495 px wide.
	    this.myHeight = width;
	    this.logged = log;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.lista_salones, null);
	    }
	    
	    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
	    
	    DTOsalones salon = salones.get(position);
	    
	    if (salon != null) {
	        // take apart the layout...
	    	RelativeLayout item = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
	    	ImageView iconoNotificacion = (ImageView) v.findViewById(R.id.ilisto);
	    	TextView texto = (TextView) v.findViewById(R.id.tnombre);
	    	// Being selected is what lets a TextView scroll its text when the layout gives it
	    	// marquee ellipsizing.
	    	texto.setSelected(true);
	    	TextView tconectados = (TextView) v.findViewById(R.id.tconectados);
	    	tconectados.setSelected(true);
	    	
	    	// At width 900 the icon is 50 px square, with margins of 10 px left, 30 px top and 6
	    	// px bottom.
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/18,myWidth/18);	    	
	    	params.bottomMargin = myHeight/140;
	    	params.leftMargin = myWidth/90;
	  	    params.topMargin = myHeight/30;
	  	   
	  	    iconoNotificacion.setLayoutParams(params);
	  	    
	  	    
	    	//modifico el ancho del texto
	        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth*55/100,texto.getLayoutParams().height);
	        
	        
	        //aplico las reglas correspondientes al posicionamiento en base al id del imageview anterior
	        params2.addRule(RelativeLayout.RIGHT_OF,iconoNotificacion.getId());
	        // At width 900 the name box is 495 px wide and starts 12 px right of the icon and 12
	        // px down.
	        params2.topMargin = myHeight/75;
	        params2.leftMargin = myWidth/75;
	        
	        //aplico el nuevo layout
	        texto.setLayoutParams(params2);
	        
	        
	        //defino el tamañao del font
	        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*5/100);
	        // Prefixes the room name with the localized label string and a space.
	        texto.setText(context.getString(R.string.l_salon) + " " + salon.nombre);
	        texto.setTypeface(font);   
	        
	        
	      //modifico el ancho de texto de conectados
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth*60/100,tconectados.getLayoutParams().height);
	      //estructura de tconectados
	        params3.addRule(RelativeLayout.BELOW,texto.getId());
	        // The count sits below the name and right of the icon, in a box 540 px wide at width
	        // 900 with a 30 px right margin; right gravity pushes the text to the box's right end.
	        params3.addRule(RelativeLayout.RIGHT_OF,iconoNotificacion.getId());      
	        params3.rightMargin = myWidth/30;
	        params3.topMargin =  myHeight/85;
	        tconectados.setLayoutParams(params3);
	        tconectados.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*5/100);
	        // A count of 12 reads "12 jugs".
	        tconectados.setText(salon.num_con + " jugs");
	        tconectados.setGravity(Gravity.RIGHT);
	        tconectados.setTypeface(font);
	        
	        // Every branch sets a background, so a recycled row never keeps the previous room's
	        // look. With logged 0, room 3 gets box_disabled and room 0 gets box; with logged 1 the
	        // two swap.
	        if((logged == 0) && (salon.id_salon != 0))
	        	item.setBackgroundResource(R.drawable.box_disabled);
	        
	        else if ((logged == 1) && (salon.id_salon == 0)) 
	        	item.setBackgroundResource(R.drawable.box_disabled);
	        
	        else item.setBackgroundResource(R.drawable.box);
	        
	        
	        
	        
	        
	        
	    }
	    
	    
	    
	    
	    return v;
	}

	
	

}
