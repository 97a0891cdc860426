// Stand-in for the coffee machine (its Bluetooth LE gateway with the payment terminal), which brews what the app orders.
package stubble;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import stubserver.ServerState;

/**
 * A coffee machine: AT_MakeCoffee charges the payment (PaymentType, the user's payment id) through the bank of the
 * stand-in server, which pays only when a test has set it so, and answers AT_MakeCoffeeAck with StatusCode 0
 * (accepted) or 3 (refused: unpaid, or a drink already in the machine). An accepted drink brews for four seconds:
 * each second the machine reports CoffeeMaker_MakeCoffeeStatus of that command (Status 0, in progress, then 1,
 * success); a CoffeeMaker_MakeCoffeeStatus query is answered the same way (Status 3 for a command it never took).
 * It speaks with the key of its Bluetooth data (the app's standard key for its coffee machines).
 */
public class CoffeeMachine extends BleDevice {
    private static final int BREW_SECONDS = 4;
    private final ServerState server;
    private final Set<String> brewed = new HashSet<>();
    private String brewing;
    private int seconds;

    public CoffeeMachine(ServerState server, int objId) {
        super(objId, server.vehicle(objId).getAsJsonObject("_bt"));
        this.server = server;
    }

    @Override
    void onMessage(String text) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String command = request.get("Command").getAsString();
        JsonObject params = request.getAsJsonObject("Params");
        String uid = params.get("CommandUID").getAsString();
        if (command.equals("AT_MakeCoffee")) {
            boolean accepted = brewing == null && server.paymentsSucceed();
            if (accepted) {
                brewing = uid;
                seconds = 0;
                main.postDelayed(this::brew, 1000);
            }
            send(reply("AT_MakeCoffeeAck", uid, "StatusCode", accepted ? 0 : 3));
        } else if (command.equals("CoffeeMaker_MakeCoffeeStatus")) {
            send(status(uid));
        }
    }

    /** One second of brewing, reported to the app. */
    private void brew() {
        seconds++;
        String uid = brewing;
        if (seconds >= BREW_SECONDS) {
            brewed.add(uid);
            brewing = null;
        } else
            main.postDelayed(this::brew, 1000);
        send(status(uid));
    }

    private String status(String uid) {
        return reply("CoffeeMaker_MakeCoffeeStatus", uid, "Status", uid.equals(brewing) ? 0 : brewed.contains(uid) ? 1 : 3);
    }

    private static String reply(String command, String uid, String field, int value) {
        JsonObject params = new JsonObject();
        params.addProperty("CommandUID", uid);
        params.addProperty(field, value);
        JsonObject reply = new JsonObject();
        reply.addProperty("Command", command);
        reply.add("Params", params);
        return reply.toString();
    }
}
