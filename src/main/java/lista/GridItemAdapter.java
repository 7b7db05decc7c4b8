package lista;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.txl.domino.R;

import dto.DTOavatares;

import java.util.ArrayList;

import util.Avatares;

/**
 * Builds one cell per avatar of the grid, sized from the width passed to the constructor. The
 * selected avatar is marked with the box background.
 */
public class GridItemAdapter extends ArrayAdapter<DTOavatares> {

	private ArrayList<DTOavatares> avatares;
	private int myWidth;

	public GridItemAdapter(Context context, ArrayList<DTOavatares> objects, int height, int width) {
		super(context, 0, objects);
		avatares = objects;
		myWidth = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView v = (ImageView) convertView;
		if (v == null) {
			v = new ImageView(getContext());
			v.setLayoutParams(new AbsListView.LayoutParams(myWidth / 7, myWidth / 7));
			v.setPadding(myWidth / 80, myWidth / 80, myWidth / 80, myWidth / 80);
		}
		DTOavatares avatar = avatares.get(position);
		v.setImageResource(Avatares.getAvatar(avatar.num));
		if (avatar.selected == 1)
			v.setBackgroundResource(R.drawable.box);
		else
			v.setBackgroundResource(0);
		return v;
	}
}
