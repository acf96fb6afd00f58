/*
 * Lets the user hear, read or share the device's position: three image buttons each take a
 * position through getLocation, which stores it in the static currentlat and currentlong and in
 * myLatLng. The speak and read buttons clear the map, set their own flag and start LoadPlaces,
 * which searches for places within 150 m in the background and then, on the UI thread, builds a
 * "near ..." phrase from up to three results. With read set it shows a popup filled from the
 * fields getAddress("read") filled before the task started; with speak set it calls
 * getAddress("speak"), draws a blue circle and speaks a sentence built from the spoken fields. The
 * share button sends the coordinates as plain text. The TextToSpeech engine is created in
 * onCreate, stopped in onPause and shut down in onDestroy, and location updates registered in
 * getLocation are removed in onPause.
 */
package com.example.android.nii.whereami;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registered as its own LocationListener inside getLocation, so new positions arrive in
 * onLocationChanged and update the shared coordinates without any button press.
 */
public class MapsActivity extends FragmentActivity implements LocationListener {

	// The minimum distance to change Updates in meters
	public static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; 
	// The minimum time between updates in milliseconds
	public static final int MIN_TIME_BW_UPDATES = 1000 * 60;
	
	/**
	 * Static, so shared by every instance of the activity; written only by getLocation and read by
	 * getAddress for geocoding. A value of 0 stands for no position: both are set to 0 when
	 * neither the GPS nor the network provider is enabled.
	 */
	public static double currentlat = 0;
	public static double currentlong = 0;
	
	/**
	 * Keys of each map in placesListItems; LoadPlaces fills KEY_REFERENCE and KEY_NAME from each
	 * Place, and KEY_VICINITY is not written in this class.
	 */
	public static String KEY_REFERENCE = "reference"; // id of the place
    public static String KEY_NAME = "name"; // name of the place
    public static String KEY_VICINITY = "vicinity"; // Place area name
    
    /**
     * address1, city1, country1, state1 and postalCode feed the read popup; address2, city2,
     * number, states and addressLine feed the spoken sentence. The spoken ones start as null
     * because the sentence cascade in LoadPlaces picks its wording by null checks.
     */
    String address1 = "";
    String city1 = "";
    String address2 = null;
    String city2 = null;
    String country1 = "";
    String state1 = "";
    String postalCode = "";
    String number = null;
    String states = "";
    String addressLine = "";

    /**
     * Sentence handed to speakText; rebuilt each time LoadPlaces finishes with speak set, then
     * reset to "".
     */
    String currentLocation; //full current location
    
    /**
     * Created in onCreate; its language is set only once onInit reports a status other than ERROR.
     */
    TextToSpeech textToSpeech;
	
	Location deviceLocation; 
	/**
	 * Rebuilt by every getLocation call from currentlat and currentlong, so it stays null until
	 * the first call and is (0, 0) when no position is known.
	 */
	public LatLng myLatLng;
	/**
	 * Obtained by setUpMapIfNeeded or createMapView; while it is null, every map drawing step and
	 * getAddress are skipped.
	 */
	private GoogleMap googleMap;
	private LocationManager locationManager;
	/**
	 * Last known network location read inside getLocation; only whether it is null matters, the
	 * coordinates come from the location passed in.
	 */
	public Location myLocation;
	private String provider;
	private EditText editText;
	Geocoder geocoder;
	GooglePlaces googlePlaces;
	/**
	 * Result of the latest places search, written on the background thread by doInBackground and
	 * read by onPostExecute; null after a failed search.
	 */
	PlacesList nearPlaces;
	/**
	 * Holds at most three entries from the latest OK result; cleared at the end of the OK and
	 * ZERO_RESULTS handling so entries do not carry into the next search.
	 */
	ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String, String>>();

	ListView listView;
	ListView lv;
	private static TextView txt;
	
	/**
	 * Set by the speak or read button before LoadPlaces starts; onPostExecute checks them to
	 * decide whether to speak, show the popup or both, and the OK, ZERO_RESULTS and failed-search
	 * branches clear them.
	 */
	public boolean speak;
	public boolean read;
	/**
	 * nearPlace ("near A and B") goes into the popup's near line and into the ZERO_RESULTS
	 * sentence; nearSpeak (", near A") goes into the OK sentence.
	 */
	public String nearPlace = "";
	public String nearSpeak = "";
	
	/**
	 * Refreshed from the LocationManager on every getLocation call.
	 */
	boolean isGPSEnabled;
	boolean isNetworkEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		
		// Tries to attach the map before the GPS check; if the lookup fails googleMap stays null
		// and setUpMapIfNeeded tries again below or in onResume.
		createMapView();
								
		// Check if GPS is Enabled
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		// With GPS off the user is asked to open the location settings, and the map setup here is
		// skipped; onResume still calls setUpMapIfNeeded when the activity comes to the front.
		if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		    buildAlertMessageNoGps();
		} else {
			
			// On the first create textToSpeech is still null here, since it is assigned further
			// down.
			if (textToSpeech != null)
				textToSpeech.stop();
			
			setUpMapIfNeeded();
		}

		// Must be set before the buttons are wired, as their click handlers and onPause use it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		dumpProviders();
		
		// Define the criteria how to select the location provider -> use
		// default
		Criteria criteria = new Criteria();
		// A Criteria with no requirements; the true argument limits the choice to enabled
		// providers, so provider is null when none is enabled.
		provider = locationManager.getBestProvider(criteria, true);
		
		speakButton();
		readButton();
		shareButton();
	
		// Assigned after the buttons are wired; the listener sets the language to the device
		// locale from getLanguage unless initialisation reported ERROR.
		textToSpeech = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							textToSpeech.setLanguage(getLanguage());
						}
					}
				});
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Retries the map lookup each time the activity returns to the front, which includes
	    // coming back from the location settings screen.
	    setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		// Removes the updates that getLocation registers with this activity as listener, so none
		// arrive while paused; the next button press registers them again.
		locationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (textToSpeech != null) {
			// shutdown releases the engine; speakText must not run after this.
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

    /**
     * Sets up the map if it has not already been instantiated.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
        	googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView))
                    .getMap();
        
            // Check if we were successful in obtaining the map.
            if (googleMap != null) {
                // googleMap is already non-null here, so createMapView's null check makes this
                // call do nothing.
                createMapView();
                
            }
        }
    }
	
    private void createMapView(){
        /**
         * Catch the null pointer exception that
         * may be thrown when initialising the map
         */
        try {
            if(null == googleMap){
            	
            	// A missing fragment makes getMap throw NullPointerException, which the catch
            	// below swallows, leaving googleMap null.
            	googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
            	
                /**
                 * If the map is still null after attempted initialisation,
                 * show an error to the user
                 */
                if(null == googleMap) {
                    Toast.makeText(getApplicationContext(),
                            "Google Maps is not available.",
                            Toast.LENGTH_LONG).show();
            
                }
            }  
        } catch (NullPointerException exception){
        }
    }
    
    private void buildAlertMessageNoGps() {
    	// setCancelable(false) keeps the back key from closing the dialog, so only Yes or No
    	// closes it.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("Your GPS seems to be disabled, would you like to enable it?")
        	   .setTitle("Enable Location")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Opens the system location settings; on return onResume retries the map
                        // setup.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                         dialog.cancel();
                    }
               }
        );
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void speakButton() {
    	ImageButton speakButton = (ImageButton) findViewById(R.id.speak_button);
		speakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
									
				// Marks this run as a speak request, so onPostExecute builds and speaks the
				// sentence.
				speak = true;
				String locationError = "Unable to determine your current location. Please check your location settings.";
				
				// Last known network position, passed to getLocation as l; it may be null, and
				// getLocation reads the GPS provider only when l is null.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Removes circles and markers from earlier presses before new ones are drawn.
				if (googleMap != null)
					googleMap.clear();
				
		    	getLocation(location);
		    	
		    	// A 0 in either coordinate counts as no position. Only with a position does the
		    	// places search start; its onPostExecute geocodes and speaks.
		    	if (myLatLng.latitude != 0 && myLatLng.longitude != 0) {
		    		new LoadPlaces().execute();
		    		Toast.makeText(MapsActivity.this, "Reading your approximate current location.", Toast.LENGTH_LONG).show();
		    	} else {
		    		// Reset because no search starts, so onPostExecute would not clear it.
		    		speak = false;
		    		
		    		if (myLatLng.latitude == 0 && myLatLng.longitude == 0) {
		    			speakText(locationError);
		    			Toast.makeText(MapsActivity.this, "Unable to determine your current location.", Toast.LENGTH_LONG).show();
		    		} else {
		    			speakText(locationError);
		    			Toast.makeText(MapsActivity.this, "Unable to determine your current location.", Toast.LENGTH_LONG).show();
		    		}
		    	}
			}
		});
    }
    
    private void readButton() {
    	ImageButton readButton = (ImageButton) findViewById(R.id.read_button);
		readButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Marks this as a read request; onPostExecute shows the popup only while read is
				// set.
				read = true;
				if (googleMap != null)
					googleMap.clear();
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Updates myLatLng and, when the map exists, draws the green circle and marker and
				// moves the camera.
				getCurrentLocation(location);
				
				try {
					// Must run before LoadPlaces starts, since the popup shown in onPostExecute
					// reads the fields this fills; a geocoder IOException leaves them unchanged
					// and is only printed.
					getAddress("read"); // Get info about my current location
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Also guards against a null myLatLng, which getCurrentLocation leaves null when
				// no map exists; read is cleared when no search starts.
				if (myLatLng != null && myLatLng.latitude != 0 && myLatLng.longitude != 0)
					new LoadPlaces().execute();
				else
					read = false;
				
			}
		});
    }
    
    private void shareButton() {
    	ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Prefix of the shared query; latitude and longitude are joined by a comma, so
				// 48.85 and 2.35 give q=48.85,2.35.
				String mapsLink = "http://maps.google.com/maps?q=";
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					
					getLocation(location);
					
					if (myLatLng.latitude != 0 && myLatLng.longitude != 0) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my current location: " + mapsLink + myLatLng.latitude + "," + myLatLng.longitude);
						sendIntent.setType("text/plain");
						sendIntent.putExtra("exit_on_sent", true);
						// ACTION_SEND with type text/plain lets the user pick any app that accepts
						// plain text.
						startActivity(sendIntent);
					} else {
						
						if (myLatLng.latitude == 0 && myLatLng.longitude == 0) {
			    			Toast.makeText(MapsActivity.this, "Unable to share your current location.", Toast.LENGTH_LONG).show();
			    		}
					}
			}
		});
    }

    private void buildAddressDialog() {
    	
    } 
    
	/**
	 * Resets the rate to normal on each call; QUEUE_FLUSH drops whatever is still being spoken, so
	 * the newest phrase replaces it.
	 */
	public void speakText(String phrase) {
		textToSpeech.setSpeechRate(1.0f); 
		textToSpeech.speak(phrase, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	/**
	 * Only with a map does it call getLocation; otherwise myLatLng keeps whatever the last call
	 * set, or null before any call.
	 */
	public void getCurrentLocation(Location location) {
		
		if (googleMap != null) {
    		
    		getLocation(location);
    		
    		if (myLatLng.latitude != 0 && myLatLng.longitude != 0) {
    			
    			// Green circle of 30 m radius; the fill 0x3300FF00 is ARGB, alpha 0x33 (about 20%
    			// opaque) over pure green.
    			CircleOptions circleOptions = new CircleOptions().center(myLatLng)
    																.radius(30)		// In meters
    																.strokeWidth(3)
    																.strokeColor(Color.GREEN)
    																.fillColor(0x3300FF00);
    			googleMap.addCircle(circleOptions);
        		
        		googleMap.addMarker(new MarkerOptions().position(myLatLng).title("Your Location")
                        .snippet("This is your current location").draggable(false));

				// Zoom 18 is close street level; bearing 50 degrees rotates the map and tilt 25
				// degrees angles the view.
				CameraPosition myPosition = new CameraPosition.Builder()
						.target(myLatLng)
						.zoom(18)
						.bearing(50)
						.tilt(25)
						.build();

				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(myPosition));
    		} else {
    			Toast.makeText(getApplicationContext(), "Unable to determine your current location.", Toast.LENGTH_LONG).show();
    		}
        	
        } else {
        	Toast.makeText(getApplicationContext(), "Unable to determine your current location.", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Reverse-geocodes currentlat/currentlong, which getLocation sets together with myLatLng.
	 * where selects the fields filled. "read" fills the popup fields (address1, city1, country1,
	 * postalCode, state1), and "speak" fills the spoken ones (number, addressLine, address2,
	 * city2, states). Any other value changes nothing. When no address is found, every field keeps
	 * its earlier value.
	 */
	public void getAddress(String where) throws IOException {
		
		List<Address> addresses;
		
		// googleMap is tested first, so with no map myLatLng is never read here.
		if (googleMap != null && (myLatLng.latitude != 0 && myLatLng.longitude != 0)) {
			
			geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());

			// Asks for at most one result; getFromLocation throws IOException when the geocoding
			// service cannot be reached, and that goes to the caller.
			addresses = geocoder.getFromLocation(currentlat, currentlong, 1);
			
			// No address known for this position
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			
			if (where.equals("read")) {
				address1 = addresses.get(0).getAddressLine(0);
				city1 = addresses.get(0).getLocality();
				country1 = addresses.get(0).getCountryName();
				
				if (addresses.get(0).getPostalCode() != null)
					postalCode = addresses.get(0).getPostalCode();
				
				if (addresses.get(0).getAdminArea() != null)
					state1 = addresses.get(0).getAdminArea() + ", ";
			} else if (where.equals("speak")) {
				number = addresses.get(0).getSubThoroughfare();
				addressLine = addresses.get(0).getAddressLine(0);
				address2 = addresses.get(0).getThoroughfare();
				city2 = addresses.get(0).getLocality();
				// Reset to "" so a missing admin area does not reuse the previous one.
				states = "";
				
				if (addresses.get(0).getAdminArea() != null)
					states = addresses.get(0).getAdminArea();
				
			}
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Updates registered in getLocation land here and refresh currentlat, currentlong and
		// myLatLng; nothing is drawn or spoken.
		getLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	private void getLocation(Location l){
		
		locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		
		// getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// getting network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// With both providers off the stored coordinates are zeroed, which every caller reads as
		// no position.
		if (!isGPSEnabled && !isNetworkEnabled) {
			// no provider is enabled
			currentlat = 0;
			currentlong = 0;
		} else {
			
			// First get location from Network Provider
			if (isNetworkEnabled) {
				// Registers this activity for network updates at most once a minute (60 000 ms) or
				// each 10 m of movement; they continue until onPause removes them.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				
				if (locationManager != null) {
					
					// Only decides whether to copy; the coordinates themselves are taken from the
					// passed location l.
					myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					
					if (myLocation != null) {
						currentlat = l.getLatitude();
						currentlong = l.getLongitude();
					}
				}	
			}

			// if GPS Enabled get lat/long using GPS Services
			if (isGPSEnabled) {
				// GPS is consulted only when no location was passed in.
				if (l == null) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				
					if (locationManager != null) {
						l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					
						if (l != null) {
							currentlat = l.getLatitude();
							currentlong = l.getLongitude();
						}
					}
				}
			}
		}
		
		// When a provider is enabled but no position is found, the previous static coordinates
		// remain, so myLatLng can repeat an earlier position.
		myLatLng = new LatLng(currentlat, currentlong);
	}

    private void dumpProviders() {
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers) {
			dumpProviders(provider);
		}
	}

	private void dumpProviders(String provider) {
		LocationProvider info = locationManager.getProvider(provider);
		StringBuilder builder = new StringBuilder();
		builder.append("name: ").append(info.getName());
	}
			
	private Locale getLanguage() {
		// Device locale from the current configuration, handed to the speech engine in onInit.
		return getResources().getConfiguration().locale;
	}
	
	/**
	 * Draws the same circle, marker and camera move as getCurrentLocation, centred on myLatLng,
	 * but in blue with a 2 px stroke; with no map it returns without drawing.
	 */
	private void buildCircle(List<Address> addresses) throws IOException {
		
		if (googleMap == null)
			return;
		
		// Fill 0x336666FF is ARGB: alpha 0x33 over a light blue.
		CircleOptions circleOptions = new CircleOptions().center(myLatLng)
															.radius(30)		// In meters
															.strokeWidth(2)
															.strokeColor(Color.BLUE)
															.fillColor(0x336666FF);
		googleMap.addCircle(circleOptions);
		
		googleMap.addMarker(new MarkerOptions().position(myLatLng).title("Your Location")
                .snippet("This is your current location").draggable(false));

		CameraPosition myPosition = new CameraPosition.Builder()
				.target(myLatLng)
				.zoom(18)
				.bearing(50)
				.tilt(25)
				.build();

		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(myPosition));
	}
	
	/**
	 * Background Async Task to Load Google places
	 */
	public class LoadPlaces extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Searches for places near the current location
		 * */
		protected String doInBackground(String... args) {
			// creating Places class object
			googlePlaces = new GooglePlaces();

			// Searches with myLatLng as it is when the task runs, within 150 m, limited to the
			// pipe-separated types below. Any exception is printed and clears nearPlaces, so
			// onPostExecute sees null and not the previous result.
			try {
				
				String types = "airport|amusement_park|aquarium|art_gallery|bakery"
						+ "|bank|bar|beauty_salon|book_store|bowling_alley|cafe" 
						+ "|car_dealer|casino|cemetery|church|city_hall" 
						+ "|clothing_store|convenience_store|courthouse|department_store"
						+ "|electronics_store|embassy|establishment" 
						+ "|fire_station|florist|food|furniture_store|grocery_or_supermarket"
						+ "|gym|hardware_store|health|hindu_temple"
						+ "|home_goods_store|hospital|insurance_agency|jewelry_store|library"
						+ "|liquor_store|local_government_office|lodging|meal_delivery|meal_takeaway"
						+ "|mosque|movie_theater|museum|night_club|park"
						+ "|pet_store|pharmacy|place_of_worship|police|post_office|restaurant"
						+ "|school|shoe_store|shopping_mall|spa" 
						+ "|stadium|storage|store|subway_station|synagogue|train_station|travel_agency"
						+ "|university|veterinary_care|zoo";
				
				double radius = 150; // 150 meters
				
				// get nearest places
				nearPlaces = googlePlaces.search(myLatLng.latitude,
						myLatLng.longitude, radius, types);

			} catch (Exception e) {
				e.printStackTrace();
				nearPlaces = null;
			}
			// Nothing is returned; onPostExecute reads the shared nearPlaces field instead.
			return null;
		}

		/**
		 * After completing background task show the result in the UI,
		 * using runOnUiThread(new Runnable()) to update the UI
		 **/
		protected void onPostExecute(String result) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				public void run() {
					// The search failed before returning any result
					if (nearPlaces == null) {
						// Both flags are cleared so neither request carries over into a later
						// search.
						speak = false;
						read = false;
						Toast.makeText(MapsActivity.this, "Unable to find places near your current location.", Toast.LENGTH_LONG).show();
						return;
					}

					// Get response status
					String status = nearPlaces.status;

					// Check for all possible status
					if (status.equals("OK")) {
						// Successfully got places details
						if (nearPlaces.results != null) {
							// loop through each place
							int count = 0;
							// The count stops the loop after the third place, so at most three
							// entries are added.
							for (Place p : nearPlaces.results) {
								HashMap<String, String> map = new HashMap<String, String>();
								
								count++;
								// Place information
								map.put(KEY_REFERENCE, p.reference); // reference
								map.put(KEY_NAME, p.name);

								// adding HashMap to ArrayList
								placesListItems.add(map);
								
								if (count >= 3) {
									break;
								}
				
							}
							
							// One place gives "near A" and ", near A"; two or more give "near A
							// and B" for the popup but only ", near A" for speech.
							if (placesListItems.size() == 1) {
								
								nearPlace = "near " + placesListItems.get(0).get(KEY_NAME);
								nearSpeak = ", near " + placesListItems.get(0).get(KEY_NAME);
								
							} else {
								
								if (placesListItems.get(0) != null && placesListItems.get(1) != null) {
									nearPlace = "near " + placesListItems.get(0).get(KEY_NAME) + " and " + placesListItems.get(1).get(KEY_NAME);
									nearSpeak = ", near " + placesListItems.get(0).get(KEY_NAME);
								} else {
									nearPlace = "";
									nearSpeak = "";
								}

							}
							
							// Popup for the read request, filled from the fields
							// getAddress("read") set before the task started.
							if (read) {
								
								LayoutInflater layoutInflater
								   = (LayoutInflater)getBaseContext()
									.getSystemService(LAYOUT_INFLATER_SERVICE);  
								// Inflated with no parent, wrapped in a full-size popup and shown
								// at the top, 100 px down.
								View popupView = layoutInflater.inflate(R.layout.dialog_address, null); 

							   final PopupWindow popupWindow = new PopupWindow(
							     popupView, 
							     LayoutParams.MATCH_PARENT,  
							   LayoutParams.MATCH_PARENT);
							   
							   popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
							   popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 100);
							   popupWindow.setHeight(70);
							   popupWindow.setOutsideTouchable(true);
							   popupWindow.setTouchable(true);

							   TextView addressTxt;
							   
							   // Geocoder getters can yield null; each popup field becomes "" so
							   // the joins below do not print "null".
							   if (address1 == null) {
								   address1 = "";
							   }
							   
							   if (city1 == null) {
								   city1 = "";
							   }
							   
							   if (state1 == null) {
								   state1 = "";
							   }
							   
							   if (postalCode == null) {
								   postalCode = "";
							   }

							   if (country1 == null) {
								   country1 = "";
							   }
							   
							   
							   
							   // add address line 1
							   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.address);
							   addressTxt.setText(address1);
							   
							   // add city and state
							   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.city);
							   
							   // Example: city1 "Lyon", state1 "Rhone, ", postalCode "69001"
							   // display as "Lyon, Rhone, 69001"; with no city the line starts
							   // with the state.
							   if (!city1.equals("")) {
								   city1 += ", ";
							   }
							   
							   addressTxt.setText(city1 + state1 + postalCode);

							   // add country
							   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.country);
							   addressTxt.setText(country1);
							   
							   // A null place name concatenates as the text "null", so these
							   // strings match when the names were null, and the near line is then
							   // left blank.
							   if (nearPlace.equals("near " + null + " and " + null) || nearPlace.equals("near " + null)) {
								   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.near);
								   addressTxt.setText("");
							   } else {
								   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.near);
								   addressTxt.setText(nearPlace);
							   }
							   
							   // Any touch on the popup dismisses it and consumes the event.
							   popupWindow.setTouchInterceptor(new OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									 popupWindow.dismiss();
									
									return true;
								}
							});
							   
							   // Clears the flag and the popup fields so the next read starts from
							   // empty values even if geocoding then finds nothing.
							   read = false;
							   address1 = "";
							   city1 = "";
							   state1 = "";
							   postalCode = "";
							   country1 = "";
							}
							
							// Geocodes into the spoken fields now and draws the blue circle before
							// the sentence is built.
							if (speak) {
							
								try {
									getAddress("speak");
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								
								try {
									buildCircle(null);
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								
								// Cases are tried in order and the first match wins. Example:
								// number null, address2 "Main Street", city2 "Lyon", states
								// "Rhone", nearSpeak ", near Cafe" fall to the third case and give
								// "You're on Main Street, in Lyon, Rhone, near Cafe".
								if (number != null && address2 != null && city2 != null) {
									currentLocation = "You're around " + number + address2 + ", in " + city2 + ", " + states + ". " + nearSpeak;
																	
								} else if (number != null && address2 == null && city2 != null) {
									
									currentLocation = "You're around " + number + ", in " + city2 + ", " + states + ". " + nearSpeak;
									
								} else if (number == null && address2 != null && city2 != null) {
									
									currentLocation = "You're on " + address2 + ", in " + city2 + ", " + states + nearSpeak;
									
								} else if (number == null && addressLine != null && city2 != null) {
									
									// Reached with number and address2 both null, so the full
									// first address line stands in for the street.
									currentLocation = "You're in " + addressLine + ", " + city2 + ", " + states + nearSpeak;
									
								} else if (number != null && address2 != null) {
									
									currentLocation = "You're around " + number + address2 + ", in " + states + ". " + nearSpeak;
									
								} else if (number == null && address2 != null) {
									
									currentLocation = "You're on " + address2 + ", in " + states + ". " + nearSpeak;
									
								} else if (number == null && city2 != null) {
									
									currentLocation = "You're in " + city2 + ", " + states + nearSpeak;
									
								} else {
									
									// Reached only when address2 and city2 are both null, whatever
									// number holds.
									currentLocation = "Sorry, I couldn't retrieve your complete location information";
									
								}
								
								speakText(currentLocation);
								
								// getAddress keeps its fields when no address is found, so
								// resetting them here keeps an earlier address from being spoken
								// next time.
								number = null;
								address2 = null;
								city2 = null;
								states = "";
								
								currentLocation = "";
								speak = false;
								

							}
							// Empties the list so the next search starts with no entries.
							if (!placesListItems.isEmpty()) {
								placesListItems.clear();
							}
						}

					} else if (status.equals("ZERO_RESULTS")) {
						// Zero results found, so no place is near this position
						nearPlace = "";
						
						// Same popup as in the OK branch; the near line is blank because nearPlace
						// was just cleared. Only read is reset afterwards, so the popup fields
						// keep their values until the next getAddress("read").
						if (read) {
							
							LayoutInflater layoutInflater
							   = (LayoutInflater)getBaseContext()
								.getSystemService(LAYOUT_INFLATER_SERVICE);  
							View popupView = layoutInflater.inflate(R.layout.dialog_address, null); 

						   final PopupWindow popupWindow = new PopupWindow(
						     popupView, 
						     LayoutParams.MATCH_PARENT,  
						   LayoutParams.MATCH_PARENT);
						   
						   popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
						   popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 100);
						   popupWindow.setHeight(70);
						   popupWindow.setOutsideTouchable(true);
						   popupWindow.setTouchable(true);
					   
						   TextView addressTxt;
						   
						   if (address1 == null) {
							   address1 = "";
						   }
						   
						   if (city1 == null) {
							   city1 = "";
						   }
						   
						   if (state1 == null) {
							   state1 = "";
						   }
						   
						   if (postalCode == null) {
							   postalCode = "";
						   }

						   if (country1 == null) {
							   country1 = "";
						   }
						   
						   
						   
						   // add address line 1
						   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.address);
						   addressTxt.setText(address1);
						   
						   // add city and state
						   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.city);
						   
						   if (city1 != "") {
							   city1 += ", ";
						   }
						   
						   addressTxt.setText(city1 + state1 + postalCode);
						   
						   // add country
						   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.country);
						   addressTxt.setText(country1);
						   
						   if (nearPlace.equals("near " + null + " and " + null) || nearPlace.equals("near " + null)) {
							   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.near);
							   addressTxt.setText("");
						   } else {
							   addressTxt = (TextView)popupWindow.getContentView().findViewById(R.id.near);
							   addressTxt.setText(nearPlace);
						   }
					   
						   popupWindow.setTouchInterceptor(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								 popupWindow.dismiss();
								
								return true;
							}
						});
						   
						   read = false;
						}
						
						// Same cascade as the OK branch but ending with nearPlace, which is ""
						// here, so no place is named; states is not reset in this branch.
						if (speak) {
							try {
								getAddress("speak");
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							
							try {
								buildCircle(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							if (number != null && address2 != null && city2 != null) {
								
								currentLocation = "You're around " + number + address2 + ", in " + city2 + ", " + states + ". " + nearPlace;
								
							} else if (number != null && address2 == null && city2 != null) {
								
								currentLocation = "You're around " + number + ", in " + city2 + ", " + states + ". " + nearPlace;
								
							} else if (number == null && address2 != null && city2 != null) {
								
								currentLocation = "You're on " + address2 + ", in " + city2 + ", " + states + nearPlace;
								
							} else if (number == null && addressLine != null && city2 != null) {
								
								currentLocation = "You're in " + addressLine + ", " + city2 + ", " + states + nearPlace;
								
							} else if (number != null && address2 != null) {
								
								currentLocation = "You're around " + number + address2 + ", in " + states + ". " + nearPlace;
								
							} else if (number == null && address2 != null) {
								
								currentLocation = "You're on " + address2 + ", in " + states + ". " + nearPlace;
								
							} else if (number == null && city2 != null) {
								
								currentLocation = "You're in " + city2 + ", " + states + nearPlace;
								
							} else {
								
								currentLocation = "Sorry, I couldn't retrieve your complete location information";
								
							}
							
							
							speakText(currentLocation);
							number = null;
							address2 = null;
							city2 = null;
							speak = false;

						}
						
						if (!placesListItems.isEmpty()) {
							placesListItems.clear();
						}
						
					} else if (status.equals("UNKNOWN_ERROR")) {
					} else if (status.equals("OVER_QUERY_LIMIT")) {
					} else if (status.equals("REQUEST_DENIED")) {
					} else if (status.equals("INVALID_REQUEST")) {
					} else {
					}
				}
			});

		}

	}
	
}
