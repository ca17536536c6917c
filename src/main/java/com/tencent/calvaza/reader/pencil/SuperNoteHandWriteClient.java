/*
 * Sends pen, eraser, disabled-area and other handwriting settings to a system binder service as
 * raw Parcel transactions. The binder is found by service name through reflection on
 * android.os.ServiceManager and cached in iBinder; a failed transaction clears it so the next call
 * looks it up again. Every send method writes the same header, an interface token and then the app
 * name, before its own ints, and uses a WriteInfo value as the transaction code. Without a binder
 * a send method does nothing or returns false.
 */
package com.tencent.calvaza.reader.pencil;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SuperNoteHandWriteClient {
    private static final String TAG = "SuperNoteHandWriteClient";
    private static final String MY_SERVICE_NAME = "service_myservice";
    private static final String APP_NAME = "calvaza-eink";
    /**
     * A position in this array is the penType argument of sendPenInfo and also picks the row of
     * penSizeArray; the stored values are penType codes.
     */
    private final int[] penTypeArray = {
            penType.FIXED_CIRCLR_PEN,
            penType.BALL_PEN,
            penType.MARK_PEN_RECT_CAP_ROUND_JOIN//常规矩形笔头
    };//10-固定宽度笔 1-圆珠笔 11-常规矩形笔头

    /**
     * There is one row per entry of penTypeArray, holding the widths a size index can pick. The
     * rows differ in length, so valid size indexes are 0-10 for row 0, 0-2 for row 1 and 0-3 for
     * row 2.
     */
    private final int[][] penSizeArray = {
            /*固定宽度的笔*/
            {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000},
            /*圆珠笔*/
            {200, 400, 600},
            /*常规笔*/
            {1500
                    , 1500
                    , 1500
                    , 1500
            }
    };

    /**
     * sendEraserInfo indexes this with eraserIndex when eraserType is 0; valid indexes are 0 to 3.
     */
    private final int[] eraserArray = {400, 1000, 1600, 2200};//橡皮擦宽度

    /**
     * sendPenInfo indexes this with colorsetting; valid indexes are 0 to 3.
     */
    private final int[] colorArray = {254, 0xFFFFFF9A, 0xFFFFFF9B, 0};//画笔颜色

    /**
     * The static getService method is invoked with a null receiver. Any reflection failure prints
     * the stack trace and returns null.
     */
    @Nullable
    private IBinder createBinder(String serviceName) {
        IBinder obj = null;
        Class<?> cls = null;
        Method method = null;
        try {
            cls = Class.forName("android.os.ServiceManager");
            method = cls.getMethod("getService", String.class);
            obj = (IBinder) method.invoke(null, serviceName);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Cached service handle. Send methods reset it to null after a failed transaction so that
     * getBinder repeats the lookup.
     */
    private IBinder iBinder = null;

    /**
     * A null lookup result leaves the cache empty, so every later call retries until a lookup
     * succeeds.
     */
    private IBinder getBinder() {
        if (iBinder == null) {
            iBinder = createBinder(MY_SERVICE_NAME);
        }
        return iBinder;
    }

    public interface penType {
        int FIXED_CIRCLR_PEN = 10;//固定宽度的笔
        int BALL_PEN = 1;//圆珠笔
        int MARK_PEN_RECT_CAP_ROUND_JOIN = 11;//常规笔
        int NEEDLE_POINT_PEN = 0;//针笔
        int NEUTRAL_PEN = 2;//中性笔
        int GRID_LINE = 3;
        int SEPARATION_ELLIPSE_LINE = 4;//椭圆形笔头
        int MARK_PEN = 5;//标记笔
        int PENCIL = 6;
        int FOUNTAIN_PEN = 7;
        int RUBBER_ERASE_PIXES = 8;//橡皮擦 擦除像素级
        int RUBBER_ERASE_TRAILS = 9;//橡皮擦 擦除轨迹
    }


    public interface WriteInfo {
        int WRITE_APP_INFO = 0;//上传写字应用的信息
        int DISABLE_AREA_INFO = 1;//传输屏蔽矩形区域信息
        int PEN_INFO = 2;//传输画笔信息，如画笔样式，画笔大小、颜色等
        int SHIFT_INFO = 3;//上传偏移量
        int TRAIL_INFO = 4;//发送轨迹信息
        int RECOGNITION_INFO = 5;//是否使用五星识别算法
        int SYNC_BACKGROUND_MAYBE_LOSS_PARTIAL_TRAIL = 6;//是否使用局刷局部更新内存中更新的内容,是否需要丢弃部分轨迹
        int SET_OVERLAY = 7;//设置覆盖层区域
        int CLEAR_BRACKET = 8;
        int SET_WALCOM_EMR_PARA = 9;//设置Wacom电磁笔参数
        int ADDRESS_RECOGNITION = 10;//地址识别
        int ADJUST_SAMPLE_POINTS = 10;//调整采样点
        int SET_PEN_BUTTON_TRIGER_PEN_TYPE = 12;//设置笔侧键触发的笔类型
        int ADJUST_SAMPLE_PRESSURE = 11;//调整采样点压感大小
        int SET_RUBBER_INFO = 13;//设置橡皮擦信息
        int SET_DRAWBUFFER_GRAY_RECTS = 14;//设置灰度区域
        int SET_PEN_UP_RECG_TRIGGER = 15;//抬笔时是否触发识别
        int SET_DEBUG_STATE = 99999;//设置调试状态
    }

    /**
     * Holder-class idiom: the client is created when getInstance first touches this class, and
     * class initialization makes that happen once even across threads.
     */
    private static class HandWriteClientHolder {
        private static final SuperNoteHandWriteClient client = new SuperNoteHandWriteClient();

        static SuperNoteHandWriteClient getClient() {
            return client;
        }
    }

    public static SuperNoteHandWriteClient getInstance() {
        return HandWriteClientHolder.getClient();
    }

    private SuperNoteHandWriteClient() {

    }

    /**
     * Flag 0 makes a two-way call that waits for the reply. Both a RemoteException and a false
     * return from the binder give false.
     */
    private boolean transact(IBinder binder, int code, @NonNull Parcel data, @Nullable Parcel reply) {
        boolean isSuccess = false;
        try {
            isSuccess = binder.transact(code, data, reply, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Writes a count, then left, top, width, height and a trailing 0 for each rectangle, so an
     * empty list sends only a count of 0. Returns true only when the transaction succeeds.
     */
    public boolean sendDisableAreaInfo(List<Rect> areaInfo) {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            // 3参数一定要和发送的数据对应
            obtain_Data.writeInt(areaInfo.size());
            for (int i = 0; i < areaInfo.size(); i++) {
                obtain_Data.writeInt(areaInfo.get(i).left);
                obtain_Data.writeInt(areaInfo.get(i).top);
                obtain_Data.writeInt(areaInfo.get(i).width());
                obtain_Data.writeInt(areaInfo.get(i).height());
                obtain_Data.writeInt(0);
            }

            if (!transact(binder, WriteInfo.DISABLE_AREA_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
                return false;
            }
            obtain_Data.recycle();
            // The reply string is read but never used; only the transaction result decides the
            // return value.
            String readString = obtain_Reply.readString();
            obtain_Reply.recycle();
            return true;
        }
        return false;
    }

    /**
     * 发送擦除颜色 透明
     *
     * @param eraserType  橡皮擦的类型，0 时按序号取宽度
     * @param eraserIndex 橡皮檫的序号 从小到大 range from 0 to 3
     */
    public void sendEraserInfo(int eraserType, int eraserIndex) {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);

            // Type 0 sends 1 and a width from eraserArray, and any other type sends 3 and a fixed
            // 400; both then send 0xFF. For example, (0, 2) sends 1, 1600, 0xFF. eraserIndex is
            // read only for type 0.
            if (eraserType == 0) {
                obtain_Data.writeInt(1);
            } else {
                obtain_Data.writeInt(3);
            }
            if (eraserType == 0) {
                obtain_Data.writeInt(eraserArray[eraserIndex]);
            } else {
                obtain_Data.writeInt(400);
            }

            obtain_Data.writeInt(0xFF);
            // This goes out with the PEN_INFO code, the same as sendPenInfo. Because the method
            // returns nothing, a failure only drops the cached binder.
            if (!transact(binder, WriteInfo.PEN_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
            }
            obtain_Data.recycle();
            obtain_Reply.readString();
            obtain_Reply.recycle();
        }
    }


    /**
     * 发送画笔属性
     *
     * @param penType      画笔的样式的序号
     * @param pensize      画笔的宽度的序号 从小到大
     * @param colorsetting 画笔的颜色的序号
     */
    public boolean sendPenInfo(int penType, int pensize, int colorsetting) {
        // The table lookups run before the binder check, so an index out of range throws
        // ArrayIndexOutOfBoundsException even when there is no service. Example: (1, 2, 0) sends
        // type 1, width 600 and color 254.
        int mpentype = penTypeArray[penType];
        int mpensize = penSizeArray[penType][pensize];
        int mcolortype = colorArray[colorsetting];
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            obtain_Data.writeInt(mpentype);
            obtain_Data.writeInt(mpensize);
            obtain_Data.writeInt(mcolortype);
            if (!transact(binder, WriteInfo.PEN_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
                return false;
            }
            obtain_Data.recycle();
            String readString = obtain_Reply.readString();
            obtain_Reply.recycle();
            return true;
        }
        return false;
    }

    /**
     * 是否使用五星识别算法
     */
    public void sendRecognitionFiveStar(boolean isOpen) {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            // Sends 10 to turn the option on and 0 to turn it off.
            obtain_Data.writeInt(isOpen ? 10 : 0);
            if (!transact(binder, WriteInfo.RECOGNITION_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
            }
            obtain_Data.recycle();
            obtain_Reply.readString();
            obtain_Reply.recycle();
        }
    }

    /**
     * Sends the fixed ints 4, 200 and 0 under PEN_INFO, in the same three-int layout that
     * sendPenInfo uses for type, width and color.
     */
    public void sendRegionInfo() {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            obtain_Data.writeInt(4);
            obtain_Data.writeInt(200);
            obtain_Data.writeInt(0);
            if (!transact(binder, WriteInfo.PEN_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
            }
            obtain_Data.recycle();
            obtain_Reply.readString();
            obtain_Reply.recycle();
        }
    }

    public boolean sendSyncBackgroundBuffMayBeLostTrail() {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            // Sends 0xFF and then 0; the method returns true only when the transaction succeeds.
            obtain_Data.writeInt(0xFF);
            obtain_Data.writeInt(0);
            if (!transact(binder, WriteInfo.SYNC_BACKGROUND_MAYBE_LOSS_PARTIAL_TRAIL, obtain_Data, obtain_Reply)) {
                iBinder = null;
                return false;
            }
            obtain_Data.recycle();
            obtain_Reply.readString();
            obtain_Reply.recycle();
            return true;
        }
        return false;
    }

    public void sendWriteInfo(int type, int endXPos) {
        IBinder binder = getBinder();
        if (binder != null) {
            Parcel obtain_Reply = Parcel.obtain();
            Parcel obtain_Data = Parcel.obtain();
            obtain_Data.writeInterfaceToken("android.demo.IMyService");
            obtain_Data.writeString(APP_NAME);
            // type and endXPos are forwarded unchanged under the WRITE_APP_INFO code, after the
            // shared header.
            obtain_Data.writeInt(type);
            obtain_Data.writeInt(endXPos);
            if (!transact(binder, WriteInfo.WRITE_APP_INFO, obtain_Data, obtain_Reply)) {
                iBinder = null;
            }
            obtain_Data.recycle();
            obtain_Reply.readString();
            obtain_Reply.recycle();
        }
    }
}
