/*
 * Drives VehicleSelectionQuery the way the vehicle wizard does: each step is answered by setting
 * its selIndex and selValue and then calling nextStep. The tests then check the steps,
 * description, permanent id and stored profile. They cover a manual year, make, model and engine
 * selection, a VIN that decodes fully, a VIN that falls back to a generic OBDII vehicle, going
 * back a step, and a VIN that leaves one extra question.
 */
package com.belralix.leolibrary.database.svdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VehicleSelectionQueryTest
{
	/**
	 * The method items in this order put Manual at row 1 and VIN at row 2, which are the rows that
	 * start sets.
	 */
	private static final SelectionQueryDetails DETAILS = new SelectionQueryDetails()
	{
		public String getMethodSelTitle() { return "Method"; }
		public String getMethodSelDesc() { return ""; }
		public String[] getMethodSelItems() { return new String[] { "Auto", "Manual", "VIN" }; }
		public String getVinEntryTitle() { return "VIN"; }
		public String getVinEntryDesc() { return ""; }
	};

	@Test
	public void j16ManualSelectionWalksYearMakeModelEngineToAVehicle() throws Exception
	{
		VehicleSelectionQuery query = start(SelectionMethod.Manual);
		assertEquals(SelectionStep.Year, query.currentStep().selStep);
		assertEquals(Arrays.asList("2016", "2014", "1996"), query.currentStep().values);
		choose(query, "2014");
		choose(query, "Ford");
		assertEquals(Arrays.asList("F-150", "Focus"), query.currentStep().values);
		choose(query, "F-150");
		assertEquals("Engine", query.currentStep().title);
		choose(query, "5.0L V8");

		assertTrue(query.isComplete());
		assertEquals(2014002, query.getPermanentVehicleId());
		assertEquals("2014 Ford F-150 5.0L V8", query.getDescription());
		VehicleProfile profile = new VehicleProfile();
		profile.load();
		// A profile loaded after completion holds the permanent id as text, then the chosen year,
		// make, model and engine.
		assertEquals(Arrays.asList("2014002", "2014", "Ford", "F-150", "5.0L V8"), profile.get());
	}

	@Test
	public void j17VinQueryDecodesTheVehicleOrFallsBackToObdii() throws Exception
	{
		VehicleSelectionQuery query = vinQuery("1FTFW1ET7EFA12345");
		assertTrue(query.isComplete());
		assertEquals(2014001, query.getPermanentVehicleId());
		assertEquals("2014 Ford F-150 3.5L V6 EcoBoost", query.getDescription());
		assertEquals("F-150", query.getSelectionStepByType(SelectionStep.Model).selValue);
		assertEquals("3.5L V6 EcoBoost", query.getSelectionStepByType(SelectionStep.Engine).selValue);

		query = vinQuery("1FMCU0GX4EU000001");
		assertTrue(query.isComplete());
		// No vehicle matched, so the id is -1, yet the year still comes from the VIN and the make
		// is the generic OBDII entry.
		assertEquals(-1, query.getPermanentVehicleId());
		assertEquals("2014", query.getSelectionStepByType(SelectionStep.Year).selValue);
		assertEquals("OBDII / EOBD Vehicle", query.getSelectionStepByType(SelectionStep.Make).selValue);
	}

	@Test
	public void noChoiceStaysAndBackStepOffersTheStepAgain() throws Exception
	{
		VehicleSelectionQuery query = start(SelectionMethod.Manual);
		// With no choice made, nextStep returns false and the query stays on Year, so the choices
		// after it still apply.
		assertFalse(query.nextStep());
		choose(query, "2014");
		choose(query, "Ford");
		query.backStep();

		assertEquals(SelectionStep.Make, query.currentStep().selStep);
		// Going back clears the earlier choice, and picking Honda instead reloads the model list
		// for that make.
		assertNull(query.currentStep().selValue);
		choose(query, "Honda");
		assertEquals(Arrays.asList("Accord"), query.currentStep().values);
	}

	@Test
	public void vinQueryAsksTheAdditionalQuestionTheVinCannotAnswer() throws Exception
	{
		// This VIN settles everything but the transmission, so the query is left on an Additional
		// step titled Transmission.
		VehicleSelectionQuery query = vinQuery("1FADP3F25EL123456");
		assertFalse(query.isComplete());
		assertEquals("Transmission", query.currentStep().title);
		choose(query, "Automatic");

		assertTrue(query.isComplete());
		assertEquals(2014004, query.getPermanentVehicleId());
		assertEquals("Automatic", query.getSelectionStepByType(SelectionStep.Additional).selValue);
	}

	/** Starts a query the way VehicleWizardActivity does: the Method step's row and value, then the next step. */
	private static VehicleSelectionQuery start(SelectionMethod method) throws LeoException
	{
		VehicleSelectionQuery query = LeoInterface.getLeoInterface(RuntimeEnvironment.getApplication()).newQuery(DETAILS);
		query.currentStep().selIndex = method == SelectionMethod.Manual ? 1 : 2;
		query.currentStep().selValue = method.toString();
		query.nextStep();
		return query;
	}

	private static VehicleSelectionQuery vinQuery(String vin) throws LeoException
	{
		VehicleSelectionQuery query = start(SelectionMethod.VIN);
		// The VIN is entered as the selection of the VIN step, and the following nextStep moves
		// past it.
		query.setStepSelection(SelectionStep.VIN.toString(), 0, vin, -1);
		query.nextStep();
		return query;
	}

	/** Picks a row of the current step the way VehicleWizardActivity.onWizardSelection does. */
	private static void choose(VehicleSelectionQuery query, String value) throws LeoException
	{
		VehicleSelectionQuery.Step step = query.currentStep();
		// A value missing from the list gives index -1, and the assertion below requires nextStep
		// to accept every choice.
		step.selIndex = step.values.indexOf(value);
		step.selValue = value;
		assertTrue(query.nextStep());
	}
}
