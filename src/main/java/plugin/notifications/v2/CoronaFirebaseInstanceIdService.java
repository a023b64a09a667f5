/*
 * Handles Firebase token refreshes by sending the current device token to every running Corona
 * runtime as a notification registration task.
 */
package plugin.notifications.v2;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeProvider;
import com.ansca.corona.events.NotificationRegistrationTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CoronaFirebaseInstanceIdService extends FirebaseInstanceIdService{
	@Override
	public void onTokenRefresh() {
		// Send the updated device token to all Corona runtime instances.
		String deviceToken = FirebaseInstanceId.getInstance().getToken();
		// A null token is still reported, as the literal "unknown", so every runtime is notified
		// either way.
		if (deviceToken == null) {
			deviceToken = "unknown";
		}
		NotificationRegistrationTask task = new NotificationRegistrationTask(deviceToken);
		for (CoronaRuntime runtime : CoronaRuntimeProvider.getAllCoronaRuntimes()) {
			runtime.getTaskDispatcher().send(task);
		}
	}
}
