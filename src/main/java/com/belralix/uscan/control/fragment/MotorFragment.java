/*
 * Shows the MOTOR prompt with accept and reject buttons and reports the choice as an Integer code
 * to every registered AsyncTaskHandler. An accept click stores the flag through
 * SharedPreferencesStore on a background task and reports that task's Boolean outcome via
 * processResult. A reject click reports straight away. finishMOTOR turns the stored Boolean into
 * MOTOR_ACCEPTED or MOTOR_REJECTED for each handler.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Main MOTOR fragment that prompts user to accept or decline MOTOR.
 * 
 */
public class MotorFragment extends Fragment implements View.OnClickListener, 
                                                      AsyncTaskHandler<Boolean>,
                                                      AsyncTaskProvider<Integer>{

   /**
    * Codes sent to handlers; an acceptance whose write failed is reported as MOTOR_REJECTED too.
    */
   public static final int MOTOR_REJECTED = 0;
   public static final int MOTOR_ACCEPTED = 1;
   
   /**
    * Receivers of the final Integer code, managed by the host through addHandler and
    * removeHandler.
    */
   private List<AsyncTaskHandler<Integer>> mHandlers = new ArrayList<AsyncTaskHandler<Integer>>();
   private Boolean mMOTORResults;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Use the fragment_motor.xml layout for this fragment
      View view = inflater.inflate(R.layout.fragment_motor, container, false);
      
      Button reject = (Button) view.findViewById(R.id.btn_MOTOR_reject);
      Button accept = (Button) view.findViewById(R.id.btn_MOTOR_accept);
      
      if (reject != null) {
         reject.setOnClickListener(this);
      }
      
      if (accept != null) {
         accept.setOnClickListener(this);
      }
      
      return view;
   }
   
   /**
    * Only the two button ids are acted on; a click from any other view leaves the state and
    * handlers untouched.
    */
   @Override
   public void onClick(View v) {
    //See which view was clicked
      if (v.getId() == R.id.btn_MOTOR_accept) {
         // Write value to SharedPrefs
         SharedPreferencesStore sharedPrefsStore = SharedPreferencesStore.getStore(getActivity());
         WriteMOTORToSharedPrefsTask writeTask = new WriteMOTORToSharedPrefsTask(sharedPrefsStore, true);
         writeTask.addHandler(this);
         writeTask.execute();
         
      } else if (v.getId() == R.id.btn_MOTOR_reject) {
         // They didn't accept the MOTOR, so notify the handlers.
         mMOTORResults = false;
         finishMOTOR();
      }
   }
   

   /**
    * Persists the accept flag off the main thread; it returns true only if setMotorAccepted
    * finished without throwing, and any exception yields false.
    */
   private class WriteMOTORToSharedPrefsTask extends GenericAsyncTask<Void, Void, Boolean> {
      
      private SharedPreferencesStore mStore;
      private boolean mResult;
      
      public WriteMOTORToSharedPrefsTask(SharedPreferencesStore store, boolean result) {
         mStore = store;
         mResult = result;
         
         // This assigns the task's inherited Boolean handler list, not the fragment's Integer list
         // of the same name, which the inherited field shadows.
         mHandlers = new ArrayList<AsyncTaskHandler<Boolean>>();
      }
      
      @Override
      protected Boolean doInBackground(Void... voids) {
         
         Boolean wasSuccessful = false;
         
         try {
            mStore.setMotorAccepted(mResult);
            wasSuccessful = true;
            
         } catch (Exception ex) {
            // No action required
         }
         
         return wasSuccessful;
      }
   }


   private void finishMOTOR() {
      // Converts the stored Boolean to a code; a successful write gives true and so MOTOR_ACCEPTED
      // (1).
      int finalResultCode = (mMOTORResults == true) ? MOTOR_ACCEPTED : MOTOR_REJECTED;
      for (AsyncTaskHandler<Integer> handler : mHandlers) {
         handler.processResult(this, finalResultCode);
      }
   }

   @Override
   public void processResult(AsyncTaskProvider<Boolean> provider, Boolean result) {
      // Called back by the write task with its outcome; the value replaces the stored answer
      // before handlers are told.
      mMOTORResults = result;
      
      finishMOTOR();
   }

   @Override
   public void addHandler(AsyncTaskHandler<Integer> handler) {
      mHandlers.add(handler);
   }

   @Override
   public void removeHandler(AsyncTaskHandler<Integer> handler) {
      mHandlers.remove(handler);
   }
}
