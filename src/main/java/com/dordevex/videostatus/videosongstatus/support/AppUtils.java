package com.dordevex.videostatus.videosongstatus.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class AppUtils {
  /*
     * private volatile instance variable ensures that its value always reads from the main memory
     * its change will reflect in all the threads
     * Synchronized keyword is used to ensure single accessibility across all threads at once.
     */
  private static volatile AppUtils instance;

  public  static AppUtils getInstance(){
    if(instance == null) {
      synchronized (AppUtils.class) {
        if(instance==null) instance = new AppUtils();
      }
    }

    return instance;
  }


  public void showToast(Context context, String message) {
    Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
  }

  public void logDebug(String tag, String message) {
    // Every tag is prefixed with "OMSHANTI", so filter logcat on that prefix.
    Log.d("OMSHANTI" +tag, message);
  }

  //We are calling this method to check the network status
  public boolean isNetworkConnected(Context context) {
    //first check connection
    ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Requires an active network that reports itself connected. Every false result also shows a
    // long toast.
    Boolean isConnected = activeNetwork != null &&
            activeNetwork.isConnected();
    if (!isConnected){
      showToast(context,"No Network Present!!");

    }
    return  isConnected;

  }
}
