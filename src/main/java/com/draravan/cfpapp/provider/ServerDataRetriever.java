/*
 * Abstract base for the per-data-type server retrievers, which implement the fetch, parse and
 * image-download steps and share the helpers here. connect does an HTTP GET with basic credentials
 * from ServerPathGen, installed through the process-wide Authenticator, using 30 s timeouts, and
 * returns an empty string on any failure. The two image helpers decode a remote image and
 * re-encode it as PNG into the app's private files, returning the file name or null.
 * convertFromServerDate turns a UTC server timestamp into display strings and epoch milliseconds,
 * and logTime keeps one timer in mLastTime between its calls.
 */
package com.draravan.cfpapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.draravan.cfpapp.DraraVan;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServerDataRetriever {
	
	// Class constants.
	private static final String TAG = "ServerDataRetriever-";
	/**
	 * A constant, so logTime always takes its logging branch.
	 */
	private static final Boolean LOGGING_ON = true;

	// Class member variables.
	private Long mLastTime = 0l;
	
	/**
	 * Subclasses implement these three; ServerCompanyDataRetriever's retrieveNewData fetches the
	 * data and calls its own parseNewData to write the rows.
	 */
	public abstract void downloadImageFiles(SQLiteDatabase db);
	public abstract boolean retrieveNewData(Context context, SQLiteDatabase db, Date lastSynchTime, int currentFairID, String currentFairPath, int currentAppID);
	public abstract boolean parseNewData(Context context, SQLiteDatabase db, int currentFairID, String currentFairPath, JSONArray jsonArray, int currentAppID);
	
	/**
	 * The default returns null; nothing shown here calls it.
	 */
	public JSONObject retrieveJSONData(String currentFairPath) {
		return null;
	}
	
	/**
	 * Connects to Amazon S3 and gets result.
	 * 
	 * @param filename
	 * @return
	 */
	protected String connectS3(String filename){
        // Delegates to the shared CFPAmazonS3ClientProvider instance; no connection state is kept
        // in this class.
        return CFPAmazonS3ClientProvider.getInstance().connectS3(filename);
    }
    
	/**
	 * Queries the web server using HTTP GET request and returns the response as a String.
	 * @param filename full URL, including any query parameters
	 * @return response body, or an empty string on failure
	 */
	protected String connect(String filename){
		// Stays empty unless the body is read, so callers treat "" as failure.
		String result = "";
		
		try {
			final URL url = new URL(filename);
			
			// Authenticator.setDefault is process-wide, so each call replaces the credentials used
			// by every HttpURLConnection in the app; they are only given to this request's host.
			Authenticator.setDefault(new Authenticator() { 
				@Override
				protected PasswordAuthentication getPasswordAuthentication() { 
					// Because of the host check, a connection to a different host gets no
					// credentials from this authenticator.
					if (!url.getHost().equalsIgnoreCase(getRequestingHost())) {
						return null;
					}
					// The user and password are read from ServerPathGen each time a challenge
					// arrives.
					return new PasswordAuthentication(ServerPathGen.getUser(), ServerPathGen.getPass().toCharArray()); 
				} 
				
			});
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// The connect step and each read of the body are limited to 30 s.
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			
			try {
				// getInputStream throws for HTTP error statuses such as 404, so those land in the
				// outer catch and return "".
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				result = convertStreamToString(in);
			    in.close();
			} 
			finally {
			    // Disconnect runs even when reading fails.
			    urlConnection.disconnect();
			}
		}
		catch(Exception e){
			// Failures are reported to Crashlytics rather than thrown to the caller.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	
		return result;
	}
	
	private String convertStreamToString(InputStream is) {
		// InputStreamReader without a charset uses the platform default.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = rd.readLine()) != null) { 
				// Every line, the last one included, gets a "\n", so "a\r\nb" comes back as
				// "a\nb\n".
				sb.append(line).append("\n");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// A read error discards partial text, so the caller gets "" just as with a failed
			// request.
			sb.setLength(0);
		}
		finally {
			try {
				// This closes the caller's stream, so the later close in connect is a second close
				// of the same stream.
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}

	protected String downloadAndSaveImage2(String path, String prePend) {
		
		URL logoURL;
		String savedFileName = null;
		
		try
		{
			logoURL = new URL(path);
		} catch (MalformedURLException e) {
			Log.e(TAG, "ERROR - downloadAndSaveImage - MalformedUrl - " + path);
			e.printStackTrace();
			return null;
		}
		
		// Example: prePend "BANNER_AD" with a path ending in /img/x.png gives "BANNER_ADx.png"; a
		// path with no slash uses the whole path.
		String fileName = prePend + path.substring(path.lastIndexOf("/")+1);
		
		Log.d(TAG, "DownloadAndSave ImageUrl = " + path );
		Log.d(TAG, "DownloadAndSave Filename = " + fileName );
		
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = logoURL.openStream();
			
			// Decoding and then compressing as PNG means the saved bytes are always PNG, whatever
			// the source format, while the name keeps the source extension.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			if (bmp == null) {
				Log.e(TAG, "ERROR - downloadAndSaveImage - Could not decode image." );
				return null;
			}

			// MODE_PRIVATE replaces any existing file of that name in the app's private files
			// directory.
			out = DraraVan.getAppContext().openFileOutput( fileName, Context.MODE_PRIVATE);

			boolean success = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

			if (success == true) {
				Log.d(TAG, "File saving successful" );
				savedFileName = fileName;
			}
			else
				Log.d(TAG, "File saving unsuccessful." );

			out.close();
		} catch (IOException e) {
			Log.e(TAG, "ERROR - downloadAndSaveImage - Error opening InputStream." );
			e.printStackTrace();
		} finally {
			// Closing in finally also covers the early return after a failed decode; closing an
			// already closed stream has no effect.
			closeQuietly(in);
			closeQuietly(out);
		}
		
		// Returns only the bare file name, or null after a decode, compress or I/O failure.
		return savedFileName;
	}
	
	/**
	 * Downloads an image and saves it to local app data dir.
	 * @param imageUrl URL to remote location for file.
	 * @return Filename of downloaded file, or null if it could not be saved.
	 */
	protected String downloadAndSaveImage(String imageUrl) {

		URL url;
		String fileName = null;
		String savedFileName = null;

		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG, "ERROR - downloadAndSaveImage - MalformedUrl - " + imageUrl);
			e.printStackTrace();
			return null;
		}

		// Same naming as downloadAndSaveImage2 but with no prefix, so two URLs with the same last
		// segment share one file.
		fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				Log.e(TAG, "ERROR - downloadAndSaveImage - Could not decode image.");
				return null;
			}
			out = DraraVan.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			if (success)
				savedFileName = fileName;
			else Log.d(TAG, "File saving unsuccessful.");

			// Close input file streams.
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "ERROR - downloadAndSaveImage - Error opening/closing InputStream.", e);
		} catch (OutOfMemoryError outOfMem) {
			// Decoding a large image can exhaust memory; the error is logged and reported, and
			// null is returned instead of the error propagating.
			Log.e(TAG, "ERROR - downloadAndSaveImage - Out of Memory.", outOfMem);
			FirebaseCrashlytics.getInstance().recordException(outOfMem);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return savedFileName;

	}
	
	/**
	 * Swallows close errors, so cleanup in finally blocks cannot replace the method's own result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All three fields stay null when parsing fails, so callers must check them.
	 */
	protected class DateContainer{
        String prettyConvertedDate;
        String prettyConvertedTime;
        Long convertedDate;
    }
    
    protected DateContainer convertFromServerDate(String serverDate){
        
        DateContainer dc = new DateContainer();
        
        try {
            String monthName[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

            // offset server datetime to correct for GMT
            SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            localDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); 
            // The input must match yyyy-MM-dd'T'HH:mm:ss'Z' exactly, with the literal Z, and is
            // read as UTC.
            Date localDateTime = localDateFormat.parse(serverDate);

            // seperate time
            SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm aa");
            // The time is formatted in the device's default zone and locale: 18:30:00Z on a device
            // at UTC-5 in an English locale becomes "1:30 PM".
            String convertedTime = timeFormatter.format(localDateTime);
            dc.prettyConvertedTime = convertedTime;

            // seperate date
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(localDateTime);
            // Epoch milliseconds of the parsed instant, which does not depend on the zone.
            dc.convertedDate = calendar.getTimeInMillis(); 
            //format the date
            String weekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
            // The month comes from the fixed English array and the weekday uses Locale.US, so the
            // text always reads "weekday, month day" in English, while the day itself follows the
            // default zone.
            String month = monthName[ calendar.get(Calendar.MONTH) ];
            String convertedDate = weekDay + ", " + month + " " + String.valueOf(calendar.get(Calendar.DATE));
            dc.prettyConvertedDate = convertedDate;

        } catch (ParseException e) {
            // On a parse error the container is still returned, with every field null.
            Log.e(TAG, "retrieveNewData-Couldn't parse date.");
        }
        
        return dc;
    }
    
    /**
     * Logs the time elapsed since the last call, or resets the timer.
     * @param resetCount
     * @param tag Data type name added to Log line.
     */
    protected void logTime(Boolean resetCount, String tag){
        // Example: logTime(true, ...) at 1000 ms, then logTime(false, "Companies") at 1250 ms logs
        // "Companies took 250ms." and restarts the timer at 1250, so successive calls time
        // consecutive steps.
        if( LOGGING_ON ){
            if(resetCount){
                mLastTime = System.currentTimeMillis();
            }
            else{
                Log.d("TIMING2-", tag + " took " + Long.toString((System.currentTimeMillis()-mLastTime)) + "ms.");
                mLastTime = System.currentTimeMillis(); 
            }
        }
    }
	
}
