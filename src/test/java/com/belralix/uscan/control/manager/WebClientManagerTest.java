/*
 * Runs real WebClientManager operations against a freshly started local WebService, and checks
 * both the data each operation returns and what the service recorded: registrations, VCI logs,
 * serial numbers and logins. Before each test the stores are reset and three static singleton
 * fields are cleared by reflection, so the manager, the operation factory and the info cache are
 * built again for this test's application. Every operation goes through run, which submits an id
 * and a parameter entity and then pumps the main looper until the delegate gets a result. The
 * firmware test chains operations: the data one returns is the parameter of the next, and its URLs
 * feed the downloads.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ResultState;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ServiceOperationFailureReason;
import com.belralix.uscan.control.webclient.entity.BrandList;
import com.belralix.uscan.control.webclient.entity.DownloadableFile;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.FirmwareVersion;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCILogEntry;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;
import com.belralix.uscan.control.webclient.serviceoperation.DownloadFileOperation;
import com.belralix.uscan.control.webclient.serviceoperation.FirmwareUpdateNeededOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetActiveBrandListOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetFirmwareVersionOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetNewSerialNumberOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogVCIOperation;
import com.belralix.uscan.control.webclient.serviceoperation.RegisterUserOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import webservice.WebService;

/**
 * The web client's jobs against the web service stand-in, run through WebClientManager with the
 * requests its callers build.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientManagerTest {

	private Context context;
	private WebService service;
	private WebClientManager manager;

	@Before
	public void setUp() throws Exception {
		// The stores are reset before the singletons are cleared, so the manager that getManager
		// creates below starts from empty storage rather than from values kept by an earlier test.
		StoreReset.reset();
		forget(WebClientManager.class, "singletonManager");
		forget(ServiceOperationManagerBase.class, "oFactory");
		forget(ServiceOperationInfoCache.class, "oSingleton");
		context = RuntimeEnvironment.getApplication();
		// The service is started for this application before the manager is obtained, so the
		// manager is first built while the service is already up.
		service = WebService.startFor(context);
		manager = WebClientManager.getManager(context);
	}

	@After
	public void tearDown() {
		// The unreachable-service test has already stopped the service, so in that test this is
		// its second stop.
		service.stop();
	}

	/** The registration reaches the service, which keeps it. */
	@Test
	public void aRegisteredUserIsKeptByTheService() throws Exception {
		RegisteredUser user = new RegisteredUser();
		user.setName("Ada Lovelace");
		user.setEmail("ada@example.com");
		user.setDatePurchased(new Date());

		// The service is new for each test, so index 0 holds this test's registration.
		assertEquals(ResultState.Completed, run(RegisterUserOperation.getId(), user).getResultState());
		assertEquals("ada@example.com", service.registrations.get(0).get("email").getAsString());
	}

	/** A newer firmware is found, described, and both of its files downloaded. */
	@Test
	public void newerFirmwareIsFoundDescribedAndDownloaded() throws Exception {
		FirmwareVersion local = new FirmwareVersion();
		local.setVersion("1.0");
		// A local version of 1.0 is older than the service's latest, so shouldUpdate is true; the
		// returned FirmwareVersion is passed unchanged into the next operation.
		FirmwareVersion latest = (FirmwareVersion) run(FirmwareUpdateNeededOperation.getId(), local).getData();
		assertTrue(latest.getShouldUpdate());

		FirmwareVersionUpdate update = (FirmwareVersionUpdate) run(GetFirmwareVersionOperation.getId(), latest).getData();
		// The service's file map is keyed by the file names the update reports, and its content is
		// compared with the downloaded bytes decoded as UTF-8.
		assertEquals(service.files.get(update.getRomFileName()), download(update.getFirmwareDownloadURL()));
		assertEquals(service.files.get(update.getProgflashFileName()), download(update.getProgFlashDownloadURL()));
	}

	/** The brand list, then a serial number that no other VCI got. */
	@Test
	public void brandsAreListedAndEachSerialNumberIsNew() throws Exception {
		BrandList brands = (BrandList) run(GetActiveBrandListOperation.getId(), new Empty()).getData();
		assertEquals(service.brands.size(), brands.getBrands().length);

		VCIBrandSelection selection = new VCIBrandSelection();
		// The same selection object is sent twice, so the two serial numbers differ only because
		// the service issues a new one for each request.
		selection.setByteOffset(2);
		String first = ((VCISerialNumber) run(GetNewSerialNumberOperation.getId(), selection).getData()).getSerialNumber();
		String second = ((VCISerialNumber) run(GetNewSerialNumberOperation.getId(), selection).getData()).getSerialNumber();
		assertNotNull(first);
		assertNotEquals(first, second);
	}

	/** A refused token: the client logs in again and sends the request once more. */
	@Test
	public void aVciIsLoggedAndARefusedTokenLeadsToANewLogin() throws Exception {
		assertEquals(ResultState.Completed, run(LogVCIOperation.getId(), vci()).getResultState());
		assertEquals("3.12", service.vciLogs.get(0).get("firmwareVersion").getAsString());
		// The first operation needs one login before its request is sent.
		assertEquals(1, service.getLoginCount());

		// Once the held token is refused, a Completed result with a login count of 2 and exactly
		// two log entries shows one re-login and one resend, with nothing logged for the refused
		// attempt.
		service.expireTokens();
		assertEquals(ResultState.Completed, run(LogVCIOperation.getId(), vci()).getResultState());
		assertEquals(2, service.getLoginCount());
		assertEquals(2, service.vciLogs.size());
	}

	/** With the service unreachable no manifest comes, so the operation is not sent. */
	@Test
	public void anUnreachableServiceFailsTheOperationForWantOfAManifest() throws Exception {
		// With the service stopped before the operation runs, the manifest the client fetches
		// first cannot arrive, and the failure reason says so.
		service.stop();

		ServiceOperationResult<?> result = run(LogVCIOperation.getId(), vci());
		assertNotEquals(ResultState.Completed, result.getResultState());
		assertEquals(ServiceOperationFailureReason.Manifest, result.getFailureReason());
	}

	/**
	 * Builds the VCI entry both log tests send; its firmware version is the value the service is
	 * checked for after the first log.
	 */
	private static VCILogEntry vci() {
		VCILogEntry entry = new VCILogEntry();
		entry.setBrand("1a");
		entry.setFirmwareVersion("3.12");
		entry.setSerialNumber("00001234");
		return entry;
	}

	private String download(String uri) throws Exception {
		DownloadableFile file = new DownloadableFile();
		file.setUri(uri);
		// The file bytes are decoded as UTF-8 so they can be compared with the service's stored
		// file content as strings.
		return new String(((DownloadableFile) run(DownloadFileOperation.getId(), file).getData()).getFileBytes(), "UTF-8");
	}

	/**
	 * Runs the operation as the app's callers do and returns the result delivered on the main
	 * thread.
	 */
	private ServiceOperationResult<?> run(final int operationId, Object parameters) throws InterruptedException {
		final AtomicReference<ServiceOperationResult<?>> delivered = new AtomicReference<ServiceOperationResult<?>>();
		manager.execute(operationId, parameters, new ServiceOperationManager.ServiceOperationManagerDelegate() {
			@Override
			public int getServiceOperationId() {
				return operationId;
			}

			@Override
			public void notify(ServiceOperationResult<?> result, boolean isComplete) {
				// Only a notification whose isComplete flag is false is kept as the result; a call
				// with the flag set to true is ignored.
				if (!isComplete) {
					delivered.set(result);
				}
			}

			@Override
			public void notify(ServiceOperationAdapter<?, ?> adapter, boolean isComplete) {
			}
		});
		// The wait is capped at 20 seconds. Each round idles the main looper so results posted
		// there are delivered, then sleeps 5 ms so background work can proceed; if no result ever
		// arrives, the assertion fails and names the operation id.
		long deadline = System.currentTimeMillis() + 20000;
		while (delivered.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull("No result for operation " + operationId, delivered.get());
		return delivered.get();
	}

	/**
	 * getDeclaredField finds only fields declared on the given class, so the name must match a
	 * field of owner itself; passing null as the instance works because the field is static.
	 */
	private static void forget(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
