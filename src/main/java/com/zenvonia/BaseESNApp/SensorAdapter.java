/*
 * Supplies a list view with one row per entry in the sensorList of the P2PCam passed in, reading
 * that list on every call instead of keeping a copy, so refresh() must be called after the list
 * changes. Each row gets a fixed 433M icon and the sensor name, and an entry whose Code is 0 also
 * gets a status suffix chosen from the device's learnStatus.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PData433MSensor;

public class SensorAdapter extends BaseAdapter {
	private Context context = null;
	private P2PCam device = null; 
	
	public SensorAdapter( Context c, P2PCam dev ) 
	{
		context = c; 

		device = dev; 
	}
	
	void refresh() {
		notifyDataSetChanged(); 
	}
	
	@Override
	public int getCount() {
		// A null device reports zero rows, so the list shows nothing.
		return (device == null) ? 0 : device.sensorList.size(); 
	}

	@Override
	public Object getItem(int i) {
		Object sensor = null; 
		// An index outside 0 to size-1 gives null, which getView turns into a blank row.
		if ( i >= 0 && i < device.sensorList.size() ) {
			sensor = device.sensorList.get(i); 
		}
		return sensor; 
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on each call; the recycled view passed in is not reused.
		View itemView = LayoutInflater.from(context).inflate(R.layout.lstitem_funitem, null);
		ImageView ivLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
		TextView  tvName = (TextView) itemView.findViewById(R.id.lbItemName);
		
		P2PData433MSensor pd = (P2PData433MSensor) getItem(i); 
		if ( pd != null ) {
			ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.fun_433m));
			// Code 0 rows get the suffix in 11 sp text: red with the exists note when learnStatus
			// reports an existing code, otherwise the learning note in clr_tabtxt_a. Rows with a
			// code show only the name, black at 14 sp.
			if ( pd.Code == 0 ) {
				if ( device.learnStatus.isLearnGetAExistsCode() ) {
					tvName.setText( String.format("%s <%s>", pd.Name, itemView.getResources().getString(R.string.str_sensor_exists)) );
					tvName.setTextColor(Color.RED);
				}
				else {
					tvName.setText( String.format("%s <%s>", pd.Name, itemView.getResources().getString(R.string.str_learning_sensor)) );
					tvName.setTextColor(itemView.getResources().getColor(R.color.clr_tabtxt_a));
				}
				tvName.setTextSize( 11.0f );  
			}
			else {
				tvName.setText( pd.Name); 
				tvName.setTextColor(Color.BLACK); 
				tvName.setTextSize(14.0f); 
			}
		}
		else {
			ivLogo.setImageDrawable(null);
			tvName.setText("");
		}

		return itemView;
	}


}
