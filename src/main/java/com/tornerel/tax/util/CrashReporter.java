/*
 * Reports crashes from uncaught exceptions. It builds one text message from the thread name, the
 * exception message and stack frames, puts that message and the current time into a JSON object,
 * and hands the object to the global event reporter. It then passes the crash on to whichever
 * default handler existed when this object was created. Because that handler is read when the
 * object is constructed, the object has to be built before it is installed as the default handler;
 * otherwise the field would point back at this object.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public static CrashReporter instance;

    /**
     * Read once, at construction, from the handler installed at that moment; it may be null.
     */
    public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.d(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xbb , 0x60}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}));

        String msg = "";
        if (ex != null) {
            // getMessage can return null, and string concatenation then writes the literal text
            // "null" into the message.
            msg = ex.getMessage();
            msg = thread.getName() + StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x1 , 0x71}) + msg;
            // When the exception has a cause, only the cause's frames are appended and the outer
            // exception's own frames are left out.
            final Throwable cause = ex.getCause();
            if (cause != null) {
                for (final StackTraceElement e : cause.getStackTrace()) {
                    msg += StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x1a , 0x47}) + e.toString();
                }
            } else {
                for (final StackTraceElement e : ex.getStackTrace()) {
                    msg += StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}) + e.toString();
                }
            }

            JSONObject jsonObject = new JSONObject();
            // Any failure while building or handing off the JSON is swallowed, so the chained
            // default handler below still runs.
            try {
                jsonObject.put(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0xd , 0x5b}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x22 , (byte) 0x95}));
                jsonObject.put(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x18 , (byte) 0x98}), msg);
                jsonObject.put(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x70 , 0xa}), System.currentTimeMillis());
                GlobalSettings.getInstance().eventReporter.appendTimestamps(jsonObject);
            } catch (Exception ignored) {

            }
        }

        // With no earlier handler, the crash is only reported here and nothing further happens in
        // this method.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }


}
