package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVINPositions;
import com.belralix.leolibrary.utils.VINValidator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The VehicleSelectionQuery object can be used to create a multi-step vehicle identification query
 *
 */

public class VehicleSelectionQuery {

	/**
	 * This value indicates that no selection was made in the currently active query step
	 */
	public final static int NoSelection = -1;

	/**
	 * Used to store status code values returned from native methods
	 */
	private final static int nativeSuccess = 0;
	
	/**
	 * Used to store status code values returned from native methods
	 */
	private final static int nativeQueryComplete = 1;

	/**
	 * A string used for creating selection steps for the Make step of a selection query
	 */
	private final static String OBDII = "OBDII / EOBD Vehicle";
	
	// load the interface library
	static {
		// The native methods declared at the bottom need this library loaded; if it cannot be
		// found, loading the class fails.
		System.loadLibrary("LeoInterface");
	}
	
	/**
	 * Represents each selection step of a query
	 *
	 */
	public static class Step {

		/**
		 * The name of the selection step
		 */
		public SelectionStep selStep;

		/**
		 * The title of the selection step
		 */
		public String title;

		/**
		 * The description of the selection step
		 */
		public String description;
		
		/**
		 * If the selection step accepts VIN as input then this is set to reflect which positions of
		 * a VIN is being used.
		 */
		public LeoVINPositions vinPositions;

		/**
		 * An array of selection values that will be used to populate a radio button list
		 */
		public ArrayList<String> values = new ArrayList<>();

		/**
		 * An array of LEO database index values. Each selection value as shown on the radio button list
		 * has an associated database index value
		 */
		public ArrayList<Integer> leoIndexes = new ArrayList<>();

		/**
		 * Current selection for this step
		 */
		public String selValue;

		/**
		 * This provides the index within the selection list of the option selected by the user.
		 * The index value has to be sent to the SVDB engine to identify which value the user has selected
		 */
		public int selIndex;

		/**
		 * Represents the index within the database symbol lookup table
		 */
		public int leoIndex;

		/**
		 * Set when the step was created automatically (e.g. Year, Make)
		 */
		public boolean autoCreated;

		/**
		 * Creates a new step of the required selection type
		 * 
		 * @param type of selection step
		 */
		public Step(SelectionStep type) {
			selStep = type;
		}

		/**
		 * Creates a new step with the required parameters.
		 * 
		 * @param type of selection step
		 * @param title of step
		 * @param description of step
		 * @param vals is the array of selection values for the step
		 */
		public Step(SelectionStep type, String title, String description, String[] vals) {
			selStep = type;
			this.title = title;
			vinPositions = null;
			this.description = description;
			if(vals != null) {
				for(String str : vals) {
					values.add(str);
				}
			}
		}

		/**
		 * Clears the current selection and resets the selection indexes
		 */
		public void clearValues() {
			// the selected value
			selValue = null;
			
			// index of the selected value within the selection options
			selIndex = -1;
			
			// index of the selected value within the database
			leoIndex = -1;
		}
	}

	/**
	 * All objects needed by the application to display a series of dialogs with appropriate title and menu selections 
	 * to the user 
	 */
	private ArrayList<Step> selectionSteps = new ArrayList<>();
	/**
	 * querySteps holds every step the engine walks through and is indexed by currentStep.
	 * selectionSteps holds only the steps shown to the user, plus steps filled in automatically,
	 * so the two lists can differ in length.
	 */
	private ArrayList<Step> querySteps = new ArrayList<>();

	// the method of vehicle selection used by the query
	private SelectionMethod method = SelectionMethod.None;
	
	// the index of the current step
	private int currentStep = 0;

	/**
	 * If a vehicle entry is made using a permanent VIN then this record contains the Id of the permanent 
	 * VIN record.
	 */
	private int permanentVehicleId = -1;
	
	/**
	 * When creating a vehicle identification query a descriptive name may be used to identify the vehicle.
	 */
	private String description;

	/**
	 * Reference to an instance of class SelectionQueryDetails which is used to access selection details such as 
	 * dialog title for vehicle selection step
	 */
	private SelectionQueryDetails details;
	
	/**
	 * A flag that indicates weather the vehicle query has completed
	 */
	private boolean queryComplete = false;
	
	/**
	 * A flag that indicates weather or not to confirm the vehicle information retrieved by VIN query
	 */
	private boolean vinLookupConfirmed = false;

	/**
	 * Creates a new VehicleSelectionQuery object
	 * 
	 * @param sel is the details of vehicle identification query (dialog title and list of selection options)
	 */
	public VehicleSelectionQuery(SelectionQueryDetails sel) {

		// this is the list of all details required to create a vehicle based selection query
		details = sel;

		// create the initial step
		Step theStep = new Step(SelectionStep.Method,
				details.getMethodSelTitle(),
				details.getMethodSelDesc(),
				details.getMethodSelItems());

		querySteps.add(theStep);
		selectionSteps.add(theStep);
	}

	/**
	 * Cleans up the native engine
	 * 
	 * @throws LeoException
	 */
	public void cleanup() throws LeoException {
		nativeCleanup();
	}

	/**
	 * Cleans up the native engine, removes all existing steps, and restarts the query
	 * 
	 * @param m
	 * @throws LeoException 
	 */
	public void restart(SelectionMethod m) throws LeoException {
		// The native engine is released before the Java step lists are cleared, so the two never
		// describe different queries.
		cleanup();

		selectionSteps.clear();
		querySteps.clear();

		permanentVehicleId = -1;
		description = null;
		queryComplete = false;
		vinLookupConfirmed = false;

		// start with required step
		Step theStep = new Step(SelectionStep.Method,
				details.getMethodSelTitle(),
				details.getMethodSelDesc(),
				details.getMethodSelItems());

		// The method items are matched to SelectionMethod by ordinal minus one, so ordinal 1
		// selects item 0. The first constant gives -1, which makes get throw. The method field is
		// not reset here; nextStep sets it again when it processes this Method step.
		int selIndex = m.ordinal() - 1;

		theStep.selValue = theStep.values.get(selIndex);
		theStep.selIndex = selIndex;

		selectionSteps.add(theStep);
		querySteps.add(theStep);

		currentStep = 0;
	}

	/**
	 * Returns the method of vehicle identification in progress
	 * 
	 * @return method
	 */
	public SelectionMethod getSelectionMethod() {
		return this.method;
	}

	/**
	 * Returns the current step
	 * 
	 * @return object for current step
	 */
	public Step currentStep() {
		// currentStep indexes querySteps, not selectionSteps; use currentSelectionStep for the
		// last shown step.
		return querySteps.get(currentStep);
	}
	
	public Step currentSelectionStep() {
		return selectionSteps.get(selectionSteps.size() - 1);
	}

	/**
	 * Returns the number of query steps in this query
	 * 
	 * @return
	 */
	public int stepCount() {
		return querySteps != null ? querySteps.size() : 0;
	}

	/**
	 * Returns the number of steps than have to be presented to the client application
	 * 
	 * @return
	 */
	public int selectionStepCount() {
		return selectionSteps != null ? selectionSteps.size() : 0;
	}

	/**
	 * Returns TRUE if the step passed displays a selection to the user
	 * 
	 * @param step
	 * @return
	 */
	public boolean needSelectionStep(SelectionStep step) {
		boolean createStep;
		
		// In Manual mode every step is shown. Otherwise only Additional steps are shown, and the
		// rest are resolved from the VIN.
		if(this.method == SelectionMethod.Manual) {
			createStep = true;
		}
		else if(step == SelectionStep.Additional) {
			createStep = true;
		}
		else {
			createStep = false;
		}
		
		return createStep;
	}
	
	private void clearSelectionStepsAfterVin() {
		// This pops selection steps until the last one is a VIN step. If no VIN step exists, the
		// list empties and get(-1) throws.
		Step lastStep = selectionSteps.get(selectionSteps.size() - 1);
		
		while(lastStep.selStep != SelectionStep.VIN) {
			selectionSteps.remove(selectionSteps.size() - 1);
			lastStep = selectionSteps.get(selectionSteps.size() - 1);
		}
	}

	/**
	 * Moves to the next step in the vehicle selection query
	 * 
	 * @return TRUE if step is succesfully completed
	 * @throws LeoException 
	 */
	public boolean nextStep() throws LeoException {
		boolean success = true;
		Step theStep = querySteps.get(currentStep);
		
		switch(theStep.selStep) {
			case Method:
				// native method to initialize the query object
				nativeInit();
				
				// determine if we are in Automatic (via VIN or Manual selection mode
				switch(theStep.selIndex) {
					case 0:		// auto-detect
						method = SelectionMethod.Auto;
						
						Step aStep = new Step(SelectionStep.VIN,
								details.getVinEntryTitle(),
								details.getVinEntryDesc(),
								null);
						
						querySteps.add(aStep);
						selectionSteps.add(aStep);
						
						currentStep++;
						break;
					
					case 2:		// vin entry
						method = SelectionMethod.VIN;
						
						Step cStep = new Step(SelectionStep.VIN,
								details.getVinEntryTitle(),
								details.getVinEntryDesc(),
								null);
						
						querySteps.add(cStep);
						selectionSteps.add(cStep);
						
						currentStep++;
						break;
						
					default:	// manual selection 
						method = SelectionMethod.Manual;
						
						// if this is manual vehicle selection then we need Year and Make step
						nativeNextStep(NoSelection);
						currentStep++;
				}
				
				break;
				
				case VIN:
					try {
						nativeVINQuery(theStep.selValue);
						currentStep++;
					}
					catch(LeoException ex) 	{
						if(ex.getStatus() == LeoStatus.NOT_FOUND) {
						
							// we cannot retrieve the vehicle information from VIN. let's try OBDII
							setStepSelection(SelectionStep.Year.name(), - 1, VINValidator.getYearFromVIN(theStep.selValue), 0);
							// selIndex -1 never matches an occurrence in getSelectionStepByType,
							// so each call always appends a new auto-created Year or Make
							// selection step.
							setStepSelection(SelectionStep.Make.name(), - 1, "OBDII / EOBD Vehicle", 0);

							currentStep++;                                    						
						}
						else {
							// Other failures propagate and leave currentStep unchanged, so the VIN
							// step can be retried.
							throw ex;
						}
					}
					
					break;
					
				case Confirm:
					// The first pass through Confirm only advances and marks the lookup confirmed.
					// Only a later pass calls the engine.
					if(!this.queryComplete) {
						if(vinLookupConfirmed) {
							// confirmed
							nativeNextStep(NoSelection);
							
							// queryComplete is checked again after the native call. If it is now
							// set, currentStep stays on this step.
							if(!this.queryComplete) {
								currentStep++;
							}
						}
						else {
							currentStep++;
						}
					}
					
					vinLookupConfirmed = true;
					break;
						
				default:
					// if we don't have a selection then we cannot go to the next step
					if(theStep.selIndex == NoSelection || theStep.selValue == null) {
						success = false;
						break;
					}
					
					// select the step and move to the next step
					nativeNextStep(theStep.selIndex);
					
					// Once the query is complete, currentStep keeps pointing at the final step
					// instead of moving past the end.
					if(!this.queryComplete) {
						currentStep++;
					}
		}
		
		return success;
	}

	/**
	 * Moves back one step in the vehicle selection query
	 * @throws LeoException 
	 * 
	 * @return TRUE in all cases
	 */
	
	public boolean backStep() throws LeoException {
		boolean removeStep = true;
		
		if(currentStep > 1) {
			// Leaving Confirm does not step the engine back. The engine is restarted, and the
			// automatically generated Year/Make/Model steps after VIN are dropped.
			if(this.currentStep().selStep == SelectionStep.Confirm) {
				// cancel confirm step
				nativeCleanup();
				nativeInit();
				
				// remove the automatically generated vehicle selection steps (Year, Make, Model, etc)
				clearSelectionStepsAfterVin();
			}
			else {
				// No native back step is taken when the previous query step is Confirm.
				if(this.getQueryStep(currentStep - 1).selStep != SelectionStep.Confirm) {
					// move back one step in the query
					nativeBackStep();
				}
			}
		}
		else if(currentStep == 1) {
			// cancel the query
			nativeCleanup();
		}
		else {
			// we cannot go back from method selection
			removeStep = false;
		}
		
		if(removeStep) {
			// remove the current query step and the last selection step
			querySteps.remove(currentStep);
			selectionSteps.remove(selectionSteps.size() - 1);
			
			currentStep--;
			
			if(method == SelectionMethod.Manual) {
				// current query step and current selection steps
				currentStep().clearValues();
				
				if(selectionSteps.size() > 0) {
					selectionSteps.get(selectionSteps.size() - 1).clearValues();
				}
			}
			else if(method == SelectionMethod.VIN) {
				Step tStep = this.currentStep();
				
				if(tStep.selStep != SelectionStep.Confirm) {
					switch(tStep.selStep) {
						case Engine:
						case Additional:
							// current query step and current selection steps
							currentStep().clearValues();
							
							if(selectionSteps.size() > 0) {
								selectionSteps.get(selectionSteps.size() - 1).clearValues();
							}
							
							break;
				
						
					}
				}
			}
		}
		
		// The result is always true, even when nothing was removed at the Method step.
		return true;
	}

	/**
	 * Adds a new query step to the query object
	 * 
	 * @param stepName
	 * @return
	 */
	public int createNextStep(String stepName) {
		SelectionStep nextStep = null;
		
		if(stepName != null && stepName.length() != 0) {
			// valueOf throws IllegalArgumentException for a name that is not a SelectionStep.
			nextStep = SelectionStep.valueOf(stepName);
		}
		else {
			// Without a name, the next step is derived from the last query step. For example, Make
			// is followed by Model, and Engine is followed by Additional.
			Step lastStep = this.getQueryStep(querySteps.size() - 1);
			
			switch(lastStep.selStep) {
				case Method:
					nextStep = SelectionStep.Year;
					break;
					
				case Year:
					nextStep = SelectionStep.Make;
					break;
					
				case Make:
					nextStep = SelectionStep.Model;
					break;
					
				case Model:
					nextStep = SelectionStep.Engine;
					break;
					
				case Engine:
					nextStep = SelectionStep.Additional;
					break;
					
				case Confirm:
					nextStep = SelectionStep.Additional;
					break;
					
				case Additional:
					nextStep = SelectionStep.Additional;
					break;
					
				case VIN:
					nextStep = SelectionStep.Confirm;
					nextStep = SelectionStep.Additional;
					break;
					
				default:
					nextStep = null;
			}
		}
		
		// add this step as query step
		this.createQueryStep(nextStep);
		
		// create this selection step (if necessary)
		if(this.needSelectionStep(nextStep)) {
			this.createSelectionStep(nextStep);
		}
		
		// If no step type could be determined, nothing is added, and the index returned is that of
		// the previous last step.
		return querySteps.size() - 1;
	}

	private void createQueryStep(SelectionStep nextStep) {
		if(nextStep != null) {
			Step newStep = new Step(nextStep);
			querySteps.add(newStep);
		}
	}

	private void createSelectionStep(SelectionStep nextStep) {
		if(nextStep != null) {
			Step newStep = new Step(nextStep);
			selectionSteps.add(newStep);
		}
	}

	public void setStepTitle(int theIndex, String theTitle) {
		// getQueryStep returns null for an out-of-range index, so this throws
		// NullPointerException.
		getQueryStep(theIndex).title = theTitle;
	}

	public void setStepVINPositions(int theIndex, LeoVINPositions theVinPositions) {
		getQueryStep(theIndex).vinPositions = theVinPositions;
	}

	public void addStepItem(int theIndex, String description, int leoIndex) {
		getQueryStep(theIndex).values.add(description);
		getQueryStep(theIndex).leoIndexes.add(leoIndex);
	}

	public void setStepSelection(String stepName, int selIndex, String selValue, int leoIndex) {
		SelectionStep step = null;
		
		try {
			// Unknown or null names leave step null, and the call does nothing.
			step = SelectionStep.valueOf(stepName);
		}
		catch(Throwable th) {
		}; // do nothing

		if(step != null) {
			Step aStep = getSelectionStepByType(step, selIndex);

			// this step may not be added to selection steps if run automatically. add it if we don't have
			if(aStep == null) {
				createSelectionStep(step);
				aStep = this.selectionSteps.get(this.selectionSteps.size() - 1);
				aStep.selValue = selValue;
				aStep.selIndex = leoIndex;
				aStep.leoIndex = leoIndex;
				aStep.autoCreated = true;
			}
			else {
				// A value already chosen is kept; only an empty selection is filled in.
				if(aStep.selValue == null) {
					aStep.selValue = selValue;
				}
			}
		}
	}

	public Step getQueryStepByType(SelectionStep step) {
		return getQueryStepByType(step, 0);
	}

	/**
	 * occurances is zero-based: 0 returns the first step of that type, 1 the second. No match or a
	 * negative count gives null.
	 */
	public Step getQueryStepByType(SelectionStep step, int occurances) {
		Step tStep;
		Step selStep = null;
		int currOcc = 0;

		for(Iterator<Step> it = querySteps.iterator(); it.hasNext();) {
			tStep = it.next();

			if(tStep.selStep == step) {
				if(currOcc == occurances) {
					selStep = tStep;
					break;
				}

				currOcc++;
			}
		}

		return selStep;
	}

	public Step getSelectionStepByType(SelectionStep step) {
		return getSelectionStepByType(step, 0);
	}

	public Step getSelectionStepByType(SelectionStep step, int occurances) {
		Step tStep;
		Step selStep = null;
		int currOcc = 0;

		for(Iterator<Step> it = selectionSteps.iterator(); it.hasNext();) {
			tStep = it.next();

			if(tStep.selStep == step) {
				if(currOcc == occurances) {
					selStep = tStep;
					break;
				}

				currOcc++;
			}
		}

		return selStep;
	}

	public Step getQueryStep(int index) {
		Step step = null;

		try {
			// Out-of-range indexes give null instead of an exception.
			step = querySteps.get(index);
		}
		catch(Throwable th) {
		}

		return step;
	}

	public Step getSelectionStep(int index) {
		Step step = null;

		try {
			step = selectionSteps.get(index);
		}
		catch(Throwable th) {
		}

		return step;
	}
	
	public void setPermanentVehicleId(int id) {
		
		this.permanentVehicleId = id;
	}
	
	public int getPermanentVehicleId() {
		
		return this.permanentVehicleId;
	}
	
	public int getMakeIconIndex() {
		Step selStep = this.getSelectionStepByType(SelectionStep.Make);
		
		// -1 means no Make selection step exists yet.
		return selStep != null ? selStep.leoIndex : -1;
	}

	public void setDescription(String desc) {

		this.description = desc;
	}

	public String getDescription() {

		return this.description;
	}
	
	/**
	 * Marks this query as completed
	 */
	private void setComplete() {
		queryComplete = true;
	}
	
	/**
	 * Returns TRUE is the query is completed
	 * 
	 * @return
	 */
	public boolean isComplete() {
		return queryComplete;
	}
	
	/**
	 * Returns TRUE if VIN lookup is confirmed
	 * 
	 * @return
	 */
	public boolean isVinLookupConfirmed() {
		return vinLookupConfirmed;
	}
	
	// native method declaratations
	private native void nativeInit() throws LeoException;
	private native void nativeVINQuery(String vin) throws LeoException;
	private native void nativeNextStep(int theSelection) throws LeoException;
	private native void nativeBackStep() throws LeoException;
	private native void nativeCleanup() throws LeoException;
}
