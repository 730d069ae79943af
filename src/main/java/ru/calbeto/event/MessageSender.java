/*
 * Static helpers that wrap a command and payload into a Message2 and pass it to the ServiceProxy
 * singleton's handler.
 */
package ru.calbeto.event;

import ru.calbeto.taxi.driver.service.ServiceProxy;

public final class MessageSender {

    public static void sendOnline() {
        // sendOnline and sendOffline share one command and differ only in their Boolean payload.
        MessageSender.send(new Message2(43, new Boolean(true)));
    }
    
    public static final void send(int cmd) {
        send(cmd,null);
    }

    public static final void send(int action, Object payload) {
        ServiceProxy.getInstance().sendHandlerMessage(new Message2(action, payload));

    }

    public static void sendText(String text) {
        MessageSender.send(new Message2(9,text));
    }

    public static final void send(Message2 msg2) {
        ServiceProxy.getInstance().sendHandlerMessage(msg2);

    }

    public static void sendOffline() {
        send(new Message2(43, new Boolean(false)));
    }
}
