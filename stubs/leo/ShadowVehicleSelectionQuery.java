package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.utils.VINValidator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the native methods of VehicleSelectionQuery in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): walks LeoEngine's vehicle table Year, Make, Model, Engine, then
 * each additional question, or decodes a VIN, and calls the query back as the library does.
 */
@Implements(VehicleSelectionQuery.class)
public class ShadowVehicleSelectionQuery
{
	private static final String[] STEPS = { "Year", "Make", "Model", "Engine" };

	@RealObject
	private VehicleSelectionQuery query;

	/** No library to load. */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void nativeInit()
	{
		LeoEngine.selection.clear();
		LeoEngine.vin = null;
	}

	@Implementation
	protected void nativeCleanup()
	{
		nativeInit();
	}

	/** Takes the row chosen on the pending step (none with NoSelection), then offers the next step or resolves the vehicle. */
	@Implementation
	protected void nativeNextStep(int selection) throws LeoException
	{
		if (selection != VehicleSelectionQuery.NoSelection)
		{
			int level = LeoEngine.selection.size();
			List<String> items = choices(level);
			if (selection < 0 || selection >= items.size())
				throw new LeoException(LeoStatus.INVALID_REQUEST);

			LeoEngine.selection.add(items.get(selection));
			// A VIN query shows only the steps it could not decode, so their choices are handed back.
			if (LeoEngine.vin != null)
				query.setStepSelection(stepName(level), level < 4 ? 0 : level - 4, items.get(selection), selection);
		}
		next();
	}

	/** Forgets the choice of the step before the pending one; the query drops the pending step itself. */
	@Implementation
	protected void nativeBackStep()
	{
		if (!LeoEngine.selection.isEmpty())
			LeoEngine.selection.remove(LeoEngine.selection.size() - 1);
	}

	@Implementation
	protected void nativeVINQuery(String vin) throws LeoException
	{
		nativeInit();
		LeoEngine.vin = vin;
		LeoEngine.selection.add(VINValidator.getYearFromVIN(vin));
		LeoEngine.selection.add(LeoEngine.maker(vin));

		List<String> models = choices(2);
		if (models.size() != 1)
		{
			// Unknown: the vehicle is a generic OBDII one, and the query says so by NOT_FOUND.
			LeoEngine.vin = null;
			LeoEngine.profile.clear();
			LeoEngine.profile.addAll(Arrays.asList("0", LeoEngine.selection.get(0), "OBDII / EOBD Vehicle"));
			complete();
			throw new LeoException(LeoStatus.NOT_FOUND);
		}
		LeoEngine.selection.add(models.get(0));
		List<String> engines = choices(3);
		if (engines.size() == 1)
			LeoEngine.selection.add(engines.get(0));

		for (int level = 0; level < LeoEngine.selection.size(); level++)
			query.setStepSelection(STEPS[level], 0, LeoEngine.selection.get(level), 0);
		next();
	}

	private void next()
	{
		int level = LeoEngine.selection.size();
		List<String> items = choices(level);
		if (items.isEmpty())
		{
			resolve(candidates().get(0));
			return;
		}

		int step = query.createNextStep(stepName(level));
		query.setStepTitle(step, level < 4 ? STEPS[level] : question(candidates().get(0), level - 4)[0]);
		for (int i = 0; i < items.size(); i++)
			query.addStepItem(step, items.get(i), i);
	}

	private void resolve(String[] vehicle)
	{
		List<String> resolved = new ArrayList<>(Arrays.asList(vehicle).subList(0, 5));
		for (int i = 0; question(vehicle, i) != null; i++)
			resolved.add(question(vehicle, i)[1]);

		LeoEngine.profile.clear();
		LeoEngine.profile.addAll(resolved);
		query.setPermanentVehicleId(Integer.parseInt(vehicle[0]));
		query.setDescription(String.join(" ", resolved.subList(1, resolved.size())));
		complete();
	}

	private void complete()
	{
		ReflectionHelpers.callInstanceMethod(query, "setComplete");
	}

	private static String stepName(int level)
	{
		return level < 4 ? STEPS[level] : "Additional";
	}

	/** The distinct values that the vehicles still in question have at a level, in the table's order. */
	private static List<String> choices(int level)
	{
		List<String> values = new ArrayList<>();
		for (String[] vehicle : candidates())
		{
			String value = value(vehicle, level);
			if (value != null && !values.contains(value))
				values.add(value);
		}
		return values;
	}

	/** The vehicles that match the choices so far and, in a VIN query, the VIN's positions 4-8. */
	private static List<String[]> candidates()
	{
		List<String[]> vehicles = new ArrayList<>();
		for (String[] vehicle : LeoEngine.VEHICLES)
		{
			boolean match = LeoEngine.vin == null || LeoEngine.vin.substring(3, 8).matches(vehicle[6].replace('?', '.'));
			for (int level = 0; match && level < LeoEngine.selection.size(); level++)
				match = Objects.equals(LeoEngine.selection.get(level), value(vehicle, level));
			if (match)
				vehicles.add(vehicle);
		}
		return vehicles;
	}

	private static String value(String[] vehicle, int level)
	{
		if (level < 4)
			return vehicle[level + 1];

		String[] question = question(vehicle, level - 4);
		return question == null ? null : question[1];
	}

	/** The vehicle's additional question at an index, as { question, answer }, or null. */
	private static String[] question(String[] vehicle, int index)
	{
		String[] questions = vehicle[5].isEmpty() ? new String[0] : vehicle[5].split(";");
		return index < questions.length ? questions[index].split("=") : null;
	}
}
