// Stand-in for the SMS billing SDK (pay.sdk.core), a billing service that is not rebuilt: it names
// where a purchase message would go and nothing in it makes a purchase succeed.
package pay.sdk.core;

import javax.microedition.midlet.MIDlet;

public class SmsBilling {
    private static MIDlet midlet;

    public SmsBilling(MIDlet midlet) {
        SmsBilling.midlet = midlet;
    }

    // the "more games" address, from the MIDlet's properties; empty when none is set
    public static String getInfo() {
        String info = midlet.getAppProperty("More-Games");
        return info == null ? "" : info;
    }

    // 0: the game builds its own message for the default target
    public static int getMode() {
        return 0;
    }

    // message prefix and phone number for a purchase of the given kind
    public static String[] getDefaultTarget(int kind) {
        return new String[] {"PAY" + kind, "0"};
    }

    public static String getFirstField() {
        return "0";
    }

    public static String getSecondField() {
        return "0";
    }

    public static String getThirdField() {
        return "0";
    }

    public static String getFourthField() {
        return "0";
    }

    public static String getFifthField() {
        return "0";
    }

    public String[] getTarget(int id, int product) {
        return new String[] {"PAY " + product + " " + id, "0"};
    }
}
