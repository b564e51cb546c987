// Stand-in for Kernal SmartVision's OCR service: the engine is not rebuilt here; it starts, loads nothing and
// recognises nothing (empty result).
package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {

    public class MyBinder extends Binder {
        public int getInitSmartVisionOcrSDK() {
            return 0;
        }

        public void AddTemplateFile() {
        }

        public void SetCurrentTemplate(String templateId) {
        }

        public int LoadImageFile(String path, int type) {
            return 0;
        }

        public int Recognize(String mode, String templateId) {
            return -1;
        }

        public String GetResults(int[] results) {
            return "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }
}
