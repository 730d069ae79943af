/*
 * Keeps a process-wide cache of strings, integers and binary entries keyed by short id, in a
 * static Hashtable guarded by one lock object. The first getString, getBinaryResource or isFlagSet
 * call runs loadResources. That method seeds built-in default strings and then overlays records
 * from the "resources" file, so saved values win. The put methods change memory only;
 * saveResources writes the whole cache back in the record format loadResources reads. loadBitmap
 * decodes image bytes on first request and keeps the Bitmap on the entry.
 */
package ru.calbeto.taxi.driver.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FileUtils;

public class ResourceStore
{

   public static int getIntOrDefault(short idValue, int defVal)
   {
     synchronized (lock)
     {
       Short key = new Short(idValue);
       // This method does not load the store, so it returns defVal before loadResources has
       // created the cache or when the id is absent. A value stored under the id must be an
       // Integer; a string or binary entry there throws ClassCastException.
       if ((cache == null) || !cache.containsKey(key)) { return defVal; }
       else
       {
         return ((int) ((Integer) cache.get(key)).intValue());
       }
     }
   }


    public static Bitmap loadBitmap(Context context, short id, ru.calbeto.taxi.driver.model.ErrorListener messageHandler)
    {
        // Ids of zero or below return null without notifying the listener.
        if (id<=0) return null;

        ResourceEntry resource;
        try
        {
            // getBinaryResource loads the store if needed. A non-binary value under this id throws
            // ClassCastException in its cast, which the outer catch prints before null is
            // returned.
            resource=getBinaryResource(context, id);
            if (resource==null)
            {
                // If a listener is given, it receives kind 3 with the id, and null is returned.
                if (messageHandler!=null) messageHandler.onResourceMissing((byte) 3, id);
                return null;
            }
            else
            {
                // The decoded Bitmap is kept on the cached entry, so later calls skip decoding.
                // When decodeByteArray returns null for unreadable bytes, decoding is tried again
                // on the next call.
                if (resource.bitmap==null)
                {

                    // Empty data leaves bitmap null. A decoding Throwable, including
                    // OutOfMemoryError, is printed and also leaves it null.
                    if (resource.data.length>0)
                    try {
                        resource.bitmap=BitmapFactory.decodeByteArray(resource.data, 0, resource.data.length);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                 }

                return resource.bitmap;
            }
    }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static final String getStringByIndex(Context context, int i)
    {
        // The low 8 bits of i are added to 9000, so indices map to ids 9000 to 9255; for example,
        // i = 258 gives 9002.
        return getString(context, (short) (((short)(i & 0xFF))+9000));
    }

    public static final String getString(Context context, short id)
    {
        // loaded is read without the lock here, but loadResources checks it again inside the lock,
        // so concurrent first callers load only once.
        if (!loaded) loadResources(context);
        short idValue = id;
        Short key = new Short(idValue);
        synchronized (lock)
        {

            // A missing id yields "empty_" plus the id when DefaultValues.isDisabled() is true,
            // and an empty string otherwise.
            if (!cache.containsKey(key))
                if (DefaultValues.isDisabled())
                {
                return "empty_"+String.valueOf(id);
    }else{
    return "";
    }
        }
        return (String)cache.get(key);
}

    static void loadDefaults()
    {
     // loadResources calls this inside the lock on a fresh cache before reading the file, so any
     // id also present in the file ends up with its saved value. An id put twice here, such as
     // 203, keeps the last text and logs a duplicate message.
     putStringResource((short)30004, "Логин");
     putStringResource((short)30005, "Пароль");
     putStringResource((short)30006, "Сервер");
     putStringResource((short)30007, "Настройки");
        putStringResource((short)139, "Выйти");
        putStringResource((short)205, "Подключиться");
        putStringResource((short)187, "Внимание");
        putStringResource((short)203, "Ожидайте ответа...");
        putStringResource((short)201, "Сервер не отвечает.\nПопробуйте повторить операцию ещё раз.");
         putStringResource((short)202, "Информация отправлена на сервер. Ожидайте...");
         putStringResource((short)203, "Ожидайте ответа...");
         putStringResource((short)310, "Информация отправлена на сервер. Ожидайте...");
        putStringResource((short)312, "Загрузка... ");
        putStringResource((short)62, "Ошибка подключения к серверу. Пришёл не ожидаемый пакет.");
        putStringResource((short)63, "Подключение запрещено. Возможно, необходимо дать разрешение программе на доступ к сети.");
        putStringResource((short)64, "Ошибка подключения к серверу");
           putStringResource((short)65, "Не удаётся подключиться к серверу.\nДля того, чтобы выполнить подключение к резервному серверу на некоторых моделях телефонов требуется перезапуск программы.\n\nЗакрыть программу?");
           putStringResource((short)190, "Да");
           putStringResource((short)191, "Нет");
           putStringResource((short)193, "OK");
           putStringResource((short)278, "Подключение");
           putStringResource((short)279, "Интерфейс");
           putStringResource((short)280, "Сервер");
           putStringResource((short)281, "Контроллер");
           putStringResource((short)282, "Запуск");
           putStringResource((short)289, "Загрузка");
           putStringResource((short)307, "Осн. окно");
           putStringResource((short)308, "Осн.поток");
           putStringResource((short)165, "Ошибка");
           putStringResource((short)214, "Не задан логин/пароль");
           putStringResource((short)189, "Отмена");
           putStringResource((short)334, "Taxi");
           putStringResource((short)161, "Обновление");
           putStringResource((short)162, "Необходимо обновить версию приложения.\nВыполнить обновление?");
           putStringResource((short)203, "Ожидайте ответа...");

}

     public static final void saveResources(Context context)
    {
        synchronized (lock)
    {
        try
        {
            // Each record is the short id followed by a String as 0 plus writeUTF text, an Integer
            // as 1 plus the int, or a ResourceEntry as its type byte, flags, data length and data.
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            DataOutputStream ldos=new DataOutputStream(bos);
            Enumeration e=cache.keys();
            Short key;
            Object currentValue;
                while (e.hasMoreElements())
            {
                    key=((Short) e.nextElement());
                    currentValue=cache.get(key);
                    System.out.println("Записали ресус с id="+key);
                    ldos.writeShort(key.shortValue());
                    if (currentValue instanceof String)
                {
                        ldos.writeByte(0);
                        String s=(String) currentValue;
                        // writeUTF throws when a string's modified UTF-8 form exceeds 65535 bytes.
                        // The catch then logs the exception, writeFile is never reached and the
                        // previous file stays as it was.
                        ldos.writeUTF(s);
                    }
                        else
                            if (currentValue instanceof Integer)
                        {
                            ldos.writeByte(1);
                            ldos.writeInt(((Integer) currentValue).intValue());
                        }
                        else
                        if (currentValue instanceof ResourceEntry)
                        {
                        
                            ResourceEntry r=(ResourceEntry) currentValue;
                            ldos.writeByte(r.type);
                            ldos.writeByte(r.flags);
                            ldos.writeInt(r.data.length);
                            ldos.write(r.data);
                        
                    }
            }

            // The whole cache is serialised in memory first and then written in one
            // FileUtils.writeFile call.
            FileUtils.writeFile(context, "resources", bos.toByteArray());
    }
        catch (Exception e)

    {
        AppLog.logException(e);
        }
    }
    }


    public static void putResource(Context context, short idValue, byte[] data)
    {
        synchronized (lock)
    {
        short id=idValue;
        Short key;
            key=new Short(idValue);
        // The cache must already exist, because this method does not load it; any old entry under
        // the id is dropped before the new value is put.
        removeExisting(key);
            if (id==20007)
        {
                // Id 20007 is stored as the int ByteUtils2.readInt reads at offset 0, which is
                // what isFlagSet and getIntOrDefault read back.
                cache.put(key, ByteUtils2.readInt(data, 0));
            return;
        }
        String s=ByteUtils2.readString(data, true);
        // Literal backslash-n pairs in the received text become real newlines.
        s=s.replace("\\n", "\n");
            cache.put(key, s);
            // Receiving id 51 also stores an empty string under 30002 and saves the whole cache.
            // saveResources takes the same lock again, which Java's reentrant monitors allow.
            if (id==51)
        {
                putStringResource((short)30002, "");
            saveResources(context);
        }
    }
    }


    static void removeExisting(Short key)
    {
        // Callers hold the lock. A repeated id is printed to standard output and removed before
        // the caller puts the new value.
        if (cache.containsKey(key))
        {
            System.out.println("Одинаковые ресурсы: "+key);
            cache.remove(key);
        }
    }

    public static void putBinaryResource(short idValue, byte kind, byte flags, byte[] data)
    {
        synchronized (lock)
    {
        short id=idValue;
        Short idKey;
        idKey=new Short(id);
        removeExisting(idKey);
            // The bytes are wrapped as passed and not decoded here, because loadBitmap decodes
            // them on demand; nothing is persisted until saveResources runs.
            ResourceEntry m=new ResourceEntry(kind, data);
        m.flags=flags;
        m.id=idValue;
        cache.put(idKey, m);
    }
    }

    static final void putStringResource(short idValue, String s)
    {
        synchronized (lock)
    {
        Short key;
        {
            key=idValue;
        }
        removeExisting(key);
        cache.put(key, s);
    }
       }

    public static final ResourceEntry getBinaryResource(Context context, short idValue)
    {
        if (!loaded) loadResources(context);
        short id=idValue;
        Short key;
            key=new Short(id);
        synchronized (lock)
    {
            // Returns null for an absent id. A present id must hold a ResourceEntry, or the cast
            // below throws ClassCastException.
            if (!cache.containsKey(key))
            {
            return null;
        }
    }
            return (ResourceEntry)cache.get(key);
    }

    /**
     * Maps Short ids to String, Integer or ResourceEntry values; it stays null until loadResources
     * creates it.
     */
    static Hashtable cache;

    /**
     * Holds id 30002, the key putResource sets to an empty string when id 51 arrives.
     */
    final static Short SAVE_TRIGGER_KEY=new Short((short)30002);

    /**
     * Set in the finally block of loadResources even when reading the file fails. A failed load is
     * therefore not retried, and the defaults plus any records already read stay in place.
     */
    static boolean loaded=false;

    static void loadResources(Context context)
{
        synchronized (lock)
        {
        if (!loaded)
{
        try
        {
        cache=new Hashtable();
        loadDefaults();
            
            {
                DataInputStream ldis=null;
        try
                    {
                    // Record layout: a short id and a type byte, then a UTF string for 0, an int
                    // for 1, or for 2 and 3 a flags byte, an int length and that many bytes.
                    ldis=new DataInputStream(FileUtils.readFile(context, "resources")); // загрузка из сохранённого файла ресурсов
                    Short key;
                    Object value=null;
                    // available() decides when to stop. A truncated record makes a DataInputStream
                    // read throw EOFException, which ends the load with earlier records kept.
                    while (ldis.available()>0)
{
                        key=new Short(ldis.readShort());
                        byte current=ldis.readByte();
                        if (DefaultValues.isDisabled()) AppLog.logDebug("Загрузили ресус с id="+key);
                        switch (current)
                        {
                            case 0:
                                    value=ldis.readUTF();
                                    break;
                            case 1:
                                value=new Integer(ldis.readInt());
                                break;
                            case 2:
                                {
                                                            byte resFlags=ldis.readByte();
                                                            byte[] idata=new byte[ldis.readInt()];
                                                            ldis.readFully(idata);
                                                            // Type 2 entries are decoded to a Bitmap at load
                                                            // time, while type 3 entries keep only their bytes.
                                                            ResourceEntry m=new ResourceEntry((byte) 2, idata);
                                                            if (idata.length>0)
                                                            try {
                                                                m.bitmap=BitmapFactory.decodeByteArray(idata, 0, idata.length);
                                                            }
                                                            catch (Throwable e)
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                            m.flags=resFlags;
                                                            m.id=key.shortValue();
                                                            value=m;
                                                            break;
                            }
                                case 3:
                                                            {
                                                            byte resFlags=ldis.readByte();
                                                            byte[] bdata=new byte[ldis.readInt()];
                                                            ldis.readFully(bdata);
                                                            ResourceEntry v=new ResourceEntry((byte) 3, bdata);
                                                            v.flags=resFlags;
                                                            v.id=key.shortValue();
                                                            value=v;
                                                            break;
                                }
                            default:
                                break;
                        }
                        // A file record replaces a default, or an earlier record, that has the
                        // same id.
                        removeExisting(key);
                        cache.put(key, value);
                }
                    }
                finally
{
                    loaded=true;
}
        }
    }
        catch (Exception e)
        {
        e.printStackTrace();
        }
    }
    }
    }

    static Object lock=new Object();

    public static boolean isFlagSet(Context context)
        {
        synchronized (lock)
        {
        boolean result;
        // Loads the store if needed, then reports whether the int under 20007 is positive; an
        // absent id counts as 0 and gives false.
        loadResources(context);
            result=getIntOrDefault((short)20007, 0) > 0;
        return result;
        }
      }
}
