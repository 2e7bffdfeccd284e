/*
 * Runs one text-message purchase and draws its screens. init must run once first to create the
 * billing object and read its info and trial mode. The constructor builds the message body and
 * number, either from default fields plus a type-specific suffix (trial mode 0) or from
 * codec.getTarget. run is meant for its own thread and sets state to 5 on success or 4 on failure.
 * render draws a screen for states 0, 3, 4 and 5 and a confirm prompt for any other value.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    /**
     * The screen state read by render: 0 offers to send, 3 shows sending, 4 shows failure and 5
     * shows success. run only ever writes 4 or 5.
     */
    public int state;
    private String text;
    public int type;
    private int retryCount;
    private Image background;
    private static pay.sdk.core.SmsBilling codec;
    public static int trialMode;
    private String message;
    private String phoneNumber;
    private int total;
    /**
     * The number of messages counted as sent. For type 3 it is loaded from GameCore.flag and
     * written back there, and run saves it with SettingsScreen.saveSettings.
     */
    private int sent;
    public static String info;

    public static void init() {
        codec = new pay.sdk.core.SmsBilling(MMORPGMidlet.instance);
        info = pay.sdk.core.SmsBilling.getInfo();
        trialMode = pay.sdk.core.SmsBilling.getMode();
        System.out.println(new StringBuffer().append("start ").append(info).append("  end ..").toString());
    }

    public SmsSender(String text, int type, int id, int total, int state) {
        this.state = state;
        sent = 0;
        this.total = total;
        background = GameCore.loadImage("dailog2");
        this.type = type;
        this.text = text;
        String[] parts;
        // Trial mode 0 builds the body from the default target's first part and five fields;
        // parts[1] is the number.
        if (trialMode == 0) {
            parts = pay.sdk.core.SmsBilling.getDefaultTarget(2);
            message = new StringBuffer().append(parts[0]).append(" 135 006 Z600 ").append(pay.sdk.core.SmsBilling.getFirstField()).append(" ").append(pay.sdk.core.SmsBilling.getSecondField()).append(" ").append(pay.sdk.core.SmsBilling.getThirdField()).append(" ").append(pay.sdk.core.SmsBilling.getFourthField()).append(" ").append(pay.sdk.core.SmsBilling.getFifthField()).append(" ").toString();
            // Types other than 1 to 3 get no suffix.
            switch (this.type) {
                case 1: message = new StringBuffer().append(message).append("02 03 Z600").toString();
                break;
                case 2: message = new StringBuffer().append(message).append("06 02 Z600").toString();
                break;
                case 3: message = new StringBuffer().append(message).append("01 01 Z600").toString();
                break;
            }
            phoneNumber = parts[1];
        } else {
            parts = codec.getTarget(id, 135);
            message = parts[0];
            phoneNumber = parts[1];
        }

        if (this.type == 3) {
            sent = GameCore.flag;
        }
    }

    public SmsSender() {
    }

    public final void run() {
        // In trial mode 0 each success waits 2 s, counts one message and calls run again until
        // sent reaches total / 2. For example, total 4 sends twice, and total 1 still sends once.
        if (sendSms()) {
            if (trialMode == 0) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sent++;
                if (type == 3) {
                    // Type 3 saves the count after every message, so a later SmsSender of that
                    // type starts from it.
                    GameCore.flag = (byte) sent;
                    SettingsScreen.saveSettings();
                }
                if (sent < total / 2) {
                    run();
                }
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state = 5;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (type == 3) {
                    // Other modes mark a type 3 purchase with flag 2 after a single message.
                    GameCore.flag = 2;
                    SettingsScreen.saveSettings();
                }
                state = 5;
            }
        } else {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = 4;
        }
    }

    // Builds the text message and closes the connection; the message itself is never sent.
    private boolean sendSms() {
        boolean success = true;
        try {
            MessageConnection conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(phoneNumber).toString());
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public final void release() {
        background = null;
    }

    /**
     * Always clears the whole screen to black and draws white text. Status lines sit at y 230,
     * centred using GameCore.stringWidth, and softkey labels sit 25 pixels above the bottom.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setColor(16777215);
        if (state == 3) {
            GameCore.drawWrappedText(g, text, 5, 20);
            g.drawString(new StringBuffer().append("正在发送短信(已发送").append(sent).append("条)").toString(), (GameCore.screenWidth - GameCore.stringWidth(new StringBuffer().append("正在发送短信(已发送").append(sent).append("条)").toString())) / 2, 230, 0);
        } else if (state == 5) {
            g.drawImage(background, 0, 100, 0);
            if (type == 3) {
                g.drawString("购买成功", (GameCore.screenWidth - GameCore.stringWidth("购买成功")) / 2, 130, 0);
            } else {
                g.drawString("购买成功(请注意存档)", (GameCore.screenWidth - GameCore.stringWidth("购买成功(请注意存档)")) / 2, 130, 0);
            }
            g.setColor(65280);
            g.drawString("返回", 0, GameCore.screenHeight - 25, 0);
        } else if (state == 4) {
            GameCore.drawWrappedText(g, text, 5, 20);
            g.drawString("发送失败，请重试", (GameCore.screenWidth - GameCore.stringWidth("发送失败，请重试")) / 2, 230, 0);
            // Counts render calls rather than time; after 30 of them the screen falls back to
            // state 0 so the player can send again.
            retryCount++;
            if (retryCount >= 30) {
                retryCount = 0;
                state = 0;
            }
        } else if (state == 0) {
            GameCore.drawWrappedText(g, text, 5, 20);
            g.drawString(new StringBuffer().append("(已发送").append(sent).append("条短信)").toString(), (GameCore.screenWidth - GameCore.stringWidth(new StringBuffer().append("(已发送").append(sent).append("条短信)").toString())) / 2, 230, 0);
            g.drawString("发送", 0, GameCore.screenHeight - 25, 0);
            // The right-hand label is placed two character widths from the right edge.
            g.drawString("取消", GameCore.screenWidth - (GameCore.fontCharWidth << 1), GameCore.screenHeight - 25, 0);
        } else {
            GameCore.drawWrappedText(g, text, 5, 20);
            g.drawString("确定", 0, GameCore.screenHeight - 25, 0);
            g.drawString("取消", GameCore.screenWidth - (GameCore.fontCharWidth << 1), GameCore.screenHeight - 25, 0);
        }
    }
}
