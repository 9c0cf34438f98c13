package com.tornerel.tax.http;

import com.tornerel.tax.StringDecoder;

public class RequestLauncher {
    static {
        StringDecoder.decrypt(new byte[]{}, new byte[]{});
    }

    public interface Callback {
    }

    public interface ResultCallback extends Callback {
        void onResult(int code, String msg, String data);
    }

    public interface ErrorCallback extends Callback {
        void onError(int ret, String msg);
    }

    public static void execute(RequestData request, int mode, Callback listener) {
        HttpTask task = new HttpTask();
        task.request = new AdRequest(request, listener);
        task.start(mode);
    }
}
