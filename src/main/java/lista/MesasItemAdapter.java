/*
 * Fills each row of a game-table list from a DTOmesa entry. Each row shows a speed icon with a
 * multiplier label and a divider line, then two seats, each with an avatar, a name, a score and an
 * admin badge. The constructor stores the row list, the width and a login flag. getView then
 * inflates or reuses a row view, looks up its children and rebuilds every layout parameter in
 * pixels from the width, so rows scale with the list width. Scores are hidden for a seat whose
 * score is -1, and on every row when the login flag is 0.
 */
package lista;

import android.content.Context;
import android.graphics.Color;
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

import dto.DTOmesa;

import java.util.ArrayList;

import util.Avatares;

public class MesasItemAdapter extends ArrayAdapter<DTOmesa>{
	
	/**
	 * The same list is passed to the superclass, and getView reads rows from it by position.
	 */
	private ArrayList<DTOmesa> mesas;
	private Context context;
	
	private int myWidth, myHeight;
	/**
	 * When 0, getView hides both scores after each seat's own score visibility has been set.
	 */
	private int logged;
	
	public MesasItemAdapter(Context context, int textViewResourceId, ArrayList<DTOmesa> objects, int height, int width, int log) {
		super(context, textViewResourceId, objects);
	
		mesas = objects;
	    this.context = context;
	    this.myWidth = width;
	    // Height also comes from width, so every size below scales with width alone. For example,
	    // myHeight/30 equals myWidth/30.
	    this.myHeight = width;
	    this.logged = log;
	}

		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A recycled row keeps the previous row's layout params, images and visibilities, so every
	    // one of them is set again below, on both branches of each condition.
	    View v = convertView;
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.lista_mesas, null);
	    }
	    
	    
	    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
	    
	    DTOmesa juego = mesas.get(position);
	    
	    // A null entry returns the row as it was inflated or recycled, with no child changed.
	    if (juego != null) {
	        // take apart the layout...
	    	ImageView linea = (ImageView) v.findViewById(R.id.ilinea);
	    	
	    	ImageView tiempo = (ImageView) v.findViewById(R.id.itiempo);
	    	TextView tvel = (TextView) v.findViewById(R.id.ttiempo);	    	
	    	
	    	ImageView admin0 = (ImageView) v.findViewById(R.id.iadmin0);
	    	ImageView admin1 = (ImageView) v.findViewById(R.id.iadmin1);
	    	
	    	ImageView jug0 = (ImageView) v.findViewById(R.id.ijug0);
	    	ImageView jug1 = (ImageView) v.findViewById(R.id.ijug1);
	    	TextView tjug0 = (TextView)v.findViewById(R.id.tjug0);
	    	TextView tjug1 = (TextView)v.findViewById(R.id.tjug1);
	    	TextView pjug0 = (TextView)v.findViewById(R.id.pjug0);
	    	TextView pjug1 = (TextView)v.findViewById(R.id.pjug1);
	    	
	    	//images
	    	
	    	int n = juego.num;
	    	
	    	// With width 900 the speed icon is 60 px square, 11 px from the left and 45 px from
	    	// the top.
	    	RelativeLayout.LayoutParams tiempoparam = new RelativeLayout.LayoutParams(myWidth/15,myWidth/15);			
	    	tiempoparam.leftMargin = myWidth/80;
	  	    tiempoparam.topMargin = myHeight/20;
	  	   
	  	    tiempo.setLayoutParams(tiempoparam);
	    	
	  	    // Only speed 0 gets the normal icon; any other value gets the red one.
	  	    if(juego.num_velocidad == 0) tiempo.setImageResource(R.drawable.tiempo_normal);
  	    	else tiempo.setImageResource(R.drawable.tiempo_rojo);
	  	    
	  	    //image tiempo text
	  	    
	  	    RelativeLayout.LayoutParams tvelparam = new RelativeLayout.LayoutParams(myWidth/10,tvel.getLayoutParams().height);
	  	  
	  	    // At width 900 the label is 90 px wide, the same myWidth/10 that the divider and the
	  	    // first avatar use as their left margin.
	  	    tvelparam.addRule(RelativeLayout.BELOW,tiempo.getId());
	      
	  	    tvel.setLayoutParams(tvelparam);
	  	    tvel.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*3/100);
	  	    // The label shows one more than the stored speed, so 0 reads "x 1" and 2 reads "x 3".
	  	    tvel.setText("x " + (juego.num_velocidad+1));
	  	    tvel.setGravity(Gravity.CENTER);
	  	    tvel.setTypeface(font);

	      
	      	// Keeps the height from the layout file and replaces only the width, which is 4 px at
	      	// width 900.
	      	RelativeLayout.LayoutParams lineaparam = new RelativeLayout.LayoutParams(myWidth/200,linea.getLayoutParams().height);
	      	lineaparam.leftMargin = myWidth/10;
	      	linea.setLayoutParams(lineaparam);
	    	
	    	// IMG JUGADOR 0
	    	
	    	RelativeLayout.LayoutParams img0param = new RelativeLayout.LayoutParams(myWidth/9,myWidth/9);			
	    	// At width 900 the first avatar is 100 px square, starting at the same 90 px offset as
	    	// the divider; the admin badge margins below repeat these numbers.
	    	img0param.leftMargin = myWidth/10;
	  	    img0param.topMargin = myHeight/30;
	  	
	  	    jug0.setLayoutParams(img0param);
	  	    
	  	
	    	// An index of -1 means an empty seat and shows the shadow drawable; any other index
	    	// goes through Avatares.getAvatar to pick the drawable.
	    	if (juego.imas[0] != -1) jug0.setImageResource(Avatares.getAvatar(juego.imas[0]));
	    	else jug0.setImageResource(R.drawable.sombra);
	    	
	    	
	    	//TEXTOS JUGADOR
	    	
	    	//NOMBRE JUGADOR 0
	    	
	    	RelativeLayout.LayoutParams t0param = new RelativeLayout.LayoutParams(myWidth/10*3, myHeight/10);	    	
	  	    // The width above divides before multiplying, so width 905 gives 270 px rather than 271.
	  	    t0param.addRule(RelativeLayout.RIGHT_OF, jug0.getId());
	  	    // Name and score get the same 270 by 90 px box right of the avatar; only the top
	  	    // margin differs, 11 px for the name and 45 px for the score at width 900.
	  	    t0param.leftMargin = myWidth/90;
	  	  	t0param.topMargin = myHeight/80;
	  	  	      
	  	    
	  	    tjug0.setLayoutParams(t0param);	       
	        tjug0.setGravity(Gravity.CENTER_VERTICAL);
	        
	        tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*5/100);
	        tjug0.setText(juego.nombres[0]);
	        // Only the admin seat's name gets the first colour; an admin value other than 0 or 1
	        // leaves both names in the second colour.
	        if(juego.admin == 0) tjug0.setTextColor(Color.rgb(247,181,0));
	        else tjug0.setTextColor(Color.rgb(240, 251, 207));
	        
	        tjug0.setTypeface(font);
	      	    
	        //PUNTAJE JUGDOR 0
	        
	        RelativeLayout.LayoutParams p0param = new RelativeLayout.LayoutParams(myWidth/10*3, myHeight/10);	    	
		  	p0param.addRule(RelativeLayout.RIGHT_OF, jug0.getId());
		  	p0param.leftMargin = myWidth/90;
		  	p0param.topMargin = myHeight/20;
		  	      
		  	    
		  	pjug0.setLayoutParams(p0param);	       
		    pjug0.setGravity(Gravity.CENTER_VERTICAL);
		    pjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*4/100);
		    // %,d groups digits by the default locale, so 1234567 reads 1,234,567 in an English
		    // locale.
		    pjug0.setText(String.format("%,d",juego.puntos[0]));
		    pjug0.setTypeface(font);
		    
		    // -1 marks a seat with no score: the text is still set, but the view is hidden.
		    if(juego.puntos[0] == -1) pjug0.setVisibility(View.INVISIBLE);
		    else pjug0.setVisibility(View.VISIBLE);
	    	
	    	// IMG JUGADOR 1
	    	
	    	RelativeLayout.LayoutParams img1param = new RelativeLayout.LayoutParams(myWidth/9,myWidth/9);			
	    	// The second seat is anchored right of the first name box, so its x position moves
	    	// with that box's width and margin.
	    	img1param.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
	    	img1param.leftMargin = myWidth/90;
	  	    img1param.topMargin = myHeight/30;
	  	
	  	    jug1.setLayoutParams(img1param);
	  	    
	  	    
	    	if (juego.imas[1] != -1) jug1.setImageResource(Avatares.getAvatar(juego.imas[1]));
	    	else jug1.setImageResource(R.drawable.sombra);
	
	    	
	    	//NOMBRE JUGADOR 1
	    	
	    	RelativeLayout.LayoutParams t1param = new RelativeLayout.LayoutParams(myWidth/10*3, myHeight/10);	    	
	  	    t1param.addRule(RelativeLayout.RIGHT_OF, jug1.getId());
	  	    t1param.leftMargin = myWidth/90;
	  	  	t1param.topMargin = myHeight/80;
	  	  	    
	  	    tjug1.setLayoutParams(t1param);	       
	        tjug1.setGravity(Gravity.CENTER_VERTICAL);
	        
	        tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*5/100);
	        tjug1.setText(juego.nombres[1]);
	        if(juego.admin == 1) tjug1.setTextColor(Color.rgb(247,181,0));
	        else tjug1.setTextColor(Color.rgb(240, 251, 207));
	        
	        tjug1.setTypeface(font);       
	        
	        //PUNTAJE JUGADOR 1
	        
	        RelativeLayout.LayoutParams p1param = new RelativeLayout.LayoutParams(myWidth/10*3, myHeight/10);	    	
		    p1param.addRule(RelativeLayout.RIGHT_OF, jug1.getId());
		    p1param.leftMargin = myWidth/90;
		    p1param.topMargin = myHeight/20;
		  	      
		    	    
		  	pjug1.setLayoutParams(p1param);	       
		    pjug1.setGravity(Gravity.CENTER_VERTICAL);
		    pjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*4/100);
		    pjug1.setText(String.format("%,d",juego.puntos[1]));
		    pjug1.setTypeface(font);
		    
		    if(juego.puntos[1] == -1) pjug1.setVisibility(View.INVISIBLE);
		    else pjug1.setVisibility(View.VISIBLE);
		    
		    //ADMIN
		    
		    int m = myWidth/30;
		    
		    RelativeLayout.LayoutParams admin0param = new RelativeLayout.LayoutParams(m,m);
		    // These offsets put the badge on the avatar's bottom-right corner. With width 900, m is
		    // 30 and the avatar spans 90..190 across and 30..130 down, so the badge spans 160..190
		    // and 100..130.
		    admin0param.leftMargin=myWidth/10 + ((myWidth/9)-m);
		    admin0param.topMargin = myHeight/30 + ((myWidth/9)-m);
		  			    
		    admin0.setLayoutParams(admin0param);
		  		    
		    // Moving the badge to the end of the parent's child list makes it draw over the avatar
		    // it overlaps.
		    admin0.bringToFront();
		    // Together with the check for seat 1 below, this shows at most one badge, and none
		    // when admin is neither 0 nor 1.
		    if (juego.admin != 0)  admin0.setVisibility(View.INVISIBLE);
		    else admin0.setVisibility(View.VISIBLE);
		    
		    
				    
		    RelativeLayout.LayoutParams admin1param = new RelativeLayout.LayoutParams(m,m);
		    admin1param.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
		    
		    // Uses the same corner offset as the first badge, but counts from the first name box
		    // and starts from jug1's myWidth/90 margin. At width 900 the badge spans 80..110 past
		    // that box, while jug1 spans 10..110.
		    admin1param.leftMargin=myWidth/90 + ((myWidth/9)-m);
		    admin1param.topMargin = myHeight/30 + ((myWidth/9)-m);
		  			    
		    admin1.setLayoutParams(admin1param);
		  		    
		    admin1.bringToFront();
		    if (juego.admin != 1)  admin1.setVisibility(View.INVISIBLE);
		    else admin1.setVisibility(View.VISIBLE);
		    
		    // This runs after the per-seat score checks, so it overrides them; placed earlier,
		    // those checks would show the scores again.
		    if(logged==0){
		    	pjug0.setVisibility(View.INVISIBLE);
		    	pjug1.setVisibility(View.INVISIBLE);   	
		    }
		    
	    }
	    
	    
	    
	    
	    
	    return v;
	}


}
