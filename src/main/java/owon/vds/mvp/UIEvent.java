/*
 * Carries a UI notification type with optional message text for posting on the default event bus.
 * fadeBy and fade both build a FADEPROMPT event and post it: fadeBy marks the text as an i18n key,
 * and fade marks it as literal text. Receivers call getMessage, which looks the text up through
 * I18nProvider only when useKey is true.
 */
package owon.vds.mvp;

import java.util.Locale;

import owon.vds.base.util.i18n.I18nProvider;

import vds.impl.scope.EventBusUtil;

/**
 * 弹幕事件
 */
public class UIEvent {

    public UIEventType type;
    /**
     * Holds literal display text instead of a key when useKey is false.
     */
    public String msg_key;//国际化语言关键字
    /**
     * Selects how getMessage reads msg_key: true looks it up in the bundle, and false returns it
     * unchanged.
     */
    public boolean useKey;
    public Locale locale;
    
    
    public UIEvent(UIEventType type, String msg, boolean useKey) {
        this.type = type;
        msg_key = msg;
        this.useKey = useKey;
    }
    
    /**
     * Builds an event with no message and useKey false, so getMessage returns null for it.
     */
    public UIEvent(UIEventType type) {
        this(type,null,false);
    }
        
    public static final void fadeBy(String key) {
        EventBusUtil.defaultPost(new UIEvent(UIEventType.FADEPROMPT, key, true));
    }
    
    public final static void fade(String txt) {
        EventBusUtil.defaultPost(new UIEvent(UIEventType.FADEPROMPT, txt, false));
    }
    
    /**
     * The result depends on useKey: a key is resolved through the current bundle, and otherwise
     * the stored text comes back unchanged.
     */
    public String getMessage() {
        String msg="";
        if(useKey) {
            msg= I18nProvider.bundle().getString(msg_key);
        }else {
            msg=msg_key;
        }
        return msg;
    }

    //UI事件类型
    public static enum UIEventType {
        REBUFFER,            //通知刷频
        REBUFFER_WHEN_NOTRUN,//停止捕获状态下刷频
        REPAINT,             //通知重画
        REBUFFER_WHEN_DATA_COMES,//本次刷频之后立即再刷新一次
        PERSISTENT,              //持久显示, 不再淡化
        REFRESH_FREQUENCY,       //更新刷新频率
        REPAINT_TITLEVIEW,       //重画标题栏
        FADEPROMPT,              //弹幕前景提示, 将会自己淡化
        PROMPT_FROM_TOP,         //后台提示, 与上述FADEPROMPT不同, 将不会自己淡化, 需要外力消除
        UPDATE_GRID_COLOR,       //更新网格颜色
        UPDATE_MACHINE_TYPE,     //更新模式: 正常模式和峰谷模式
        RELOCALE,
    }
}
