/*
 * Manages the list of saved places, kept in LocationDao, that LockService treats as excluded: a
 * saved point within 1 km of the device's last known position stops an app from being locked.
 * onCreate opens the store for writing and loads every entry into the locations field for the list
 * adapter. The add button captures the current best fix and asks for a name, and tapping a row
 * asks whether to delete it. The store stays open until onDestroy closes it.
 */
package com.cc.applock;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

public class Locations extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	LocationDao store;
	List locations;
	BaseAdapter adapter;
	
	/*
	 * Returns the last known GPS location, or the network location when it is
	 * more than five minutes newer
	 */
	public static Location getLastKnownBestLocation(LocationManager lm){
		// Both providers are read from their cached last fixes without requesting an update, so
		// either value may be null or old.
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(gps != null && network != null){
			// Example: a GPS fix at 0 ms and a network fix at 200000 ms give -100000, which is not
			// above 0, so GPS is returned; a network fix at 400000 ms would be returned instead.
			if((network.getTime() - 300000) > gps.getTime())
				return network;
			else
				return gps;
		}
		else if(gps != null){
			return gps;
		}
		else if(network != null){
			return network;
		}
		else 
			return null;
		
	}
	
	@Override
	public void onClick(View v){
		if (v.getId() == R.id.add) {
			
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location best = getLastKnownBestLocation(lm);
			
			// The same EditText and fix are handed to AddLocationListener, so the Ok handler gets
			// the text field shown in the dialog and the position found when the button was
			// pressed.
			EditText text = (EditText) getLayoutInflater().inflate(R.layout.name, null);
			if(best != null){
				AlertDialog dialog = new AlertDialog.Builder(this)	
					.setTitle("Enter a name for this location:")
					.setView(text)
					.setPositiveButton("Ok", new AddLocationListener(this, text, best))
					.setNegativeButton("Cancel", null)
					.create();
				dialog.show();
			}
			else {
				Toast.makeText(this, "Unable to determine your current location", Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == R.id.done) {
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.locations);
		store = new LocationDao(this);
		store.openWritable();
		
		locations = store.getAllLocations();
		adapter = new LocationListAdapter(this);
		
		getListView().setOnItemClickListener(this);
		setListAdapter(adapter);
		
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		if(store != null)
			store.close();
		
	}
	

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tapped row's position goes to DeleteLocationListener; "No" has no listener, so it
		// only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("Delete this location?")
			.setPositiveButton("Yes", new DeleteLocationListener(this, position))
			.setNegativeButton("No", null)
			.create();
		dialog.show();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
}
