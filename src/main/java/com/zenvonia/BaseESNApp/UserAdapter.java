/*
 * Lists the device's valid users, one row each, and counts and fetches them through
 * device.userInfo on every call. Each row shows an icon and a label picked by the user's group
 * index from two parallel three-entry tables built in the constructor.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PDataUserItem;

public class UserAdapter extends BaseAdapter {
	private Context context = null;
	private P2PCam device = null; 
	public  String[] userLevelNames; 
	public  int[] userLevelIcons; 
	
	public UserAdapter( Context c, P2PCam dev ) 
	{
		context = c; 
		
		// Slots 0, 1 and 2 hold admin, operator and guest. This order must match the values
		// GetGroupSelIndex returns, and both tables must keep the same length.
		userLevelNames = new String[3]; 
		userLevelNames[0] = c.getString(R.string.str_admin);
		userLevelNames[1] = c.getString(R.string.str_operator);
		userLevelNames[2] = c.getString(R.string.str_guest);
		
		userLevelIcons = new int[3]; 
		userLevelIcons[0] = R.drawable.usr_admin; 
		userLevelIcons[1] = R.drawable.usr_oper; 
		userLevelIcons[2] = R.drawable.usr_guest; 
		
		device = dev; 
	}
	
	@Override
	public int getCount() {
		// A null device gives zero rows.
		return (device == null) ? 0 : device.userInfo.GetValidUserCount(); 
	}

	@Override
	public Object getItem(int i) {
		Object user = null; 
		// Only negative indexes are refused here; any upper bound is left to
		// GetValidUserItemByIDX.
		if ( i >= 0 ) {
			user = device.userInfo.GetValidUserItemByIDX(i); 
		}
		return user; 
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.lstitem_funitem, null);
		ImageView ivLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
		TextView  tvName = (TextView) itemView.findViewById(R.id.lbItemName);
		
		P2PDataUserItem pu = (P2PDataUserItem) getItem(i); 
		if ( pu != null ) {
			// The group index must be 0 to 2, as both tables have three entries.
			ivLogo.setImageDrawable(context.getResources().getDrawable(userLevelIcons[pu.GetGroupSelIndex()]));
			tvName.setText( String.format("%s  <%s>",  pu.User, userLevelNames[pu.GetGroupSelIndex()]) ); 
		}
		else {
			ivLogo.setImageDrawable(null);
			tvName.setText("");
		}

		return itemView;
	}


}
