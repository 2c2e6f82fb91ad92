import com.dalrolia.sdk.Harness;
import com.dalrolia.sdk.unity.SdkBridge;
import com.pet.gosusdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Plays Unity's part only: starts MainActivity (with the stand-in server), binds a game object,
 * then makes the calls named in -Dcalls, separated by ";". A call is a MainActivity method
 * ("doLogin", "doPay:{json}") or a SdkBridge one ("SdkBridge.Login", "SdkBridge.InitSdkService:Obj|OnMsg|YOUR_APP_KEY"),
 * its arguments after the first ":" and split by "|". After each call it prints the texts of the
 * dialog showing; what the game receives is printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {
    @Test
    public void play() throws Exception {
        MainActivity activity = Harness.start();
        System.out.println("[game] started, dialog: " + Harness.texts());
        for (String call : System.getProperty("calls", "doLogin").split(";")) {
            int colon = call.indexOf(':');
            String name = colon < 0 ? call.trim() : call.substring(0, colon).trim();
            String[] args = colon < 0 ? new String[0] : call.substring(colon + 1).split("\\|", -1);
            Object target = activity;
            Class<?> type = MainActivity.class;
            if (name.startsWith("SdkBridge.")) {
                name = name.substring("SdkBridge.".length());
                target = null;
                type = SdkBridge.class;
            } else if (args.length == 0 && !name.equals("Exit")) {
                args = new String[] {""};
            }
            Method method = null;
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) method = m;
            }
            if (method == null) throw new IllegalArgumentException("no call " + call);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
            }
            method.invoke(target, values);
            Harness.settle();
            System.out.println("[game] after " + call + ", dialog: " + Harness.texts());
        }
    }
}
