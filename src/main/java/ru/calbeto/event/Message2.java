package ru.calbeto.event;

public class Message2 {

    public int command;
    public Object payload;
    /** Extra int argument (e.g. the delay of the crew list, message 18). */
    public int arg;
    
    /**
     * Both constructors leave payloadClass null and priority 0.
     */
    public Class payloadClass;
    public int priority;

    /**
     * Новое сообщение с командой
     * @param cmd код команды
     */
    public Message2(int cmd) {
        // A command-only message carries a null payload.
        this(cmd,null);
    }
    public Message2(int cmd, Object dat) {
        super();
        command = cmd;
        payload = dat;
    }

    
}
