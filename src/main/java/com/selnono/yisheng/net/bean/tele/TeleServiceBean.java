/*
 * Holds a setting type and a map of parameter names to values; the map reference is kept, not
 * copied, and any key or value type is accepted.
 */
package com.selnono.yisheng.net.bean.tele;

import com.selnono.yisheng.net.bean.BasePostBean;
import java.util.Map;

/**
 * Request of the service settings (setting_type: TelSettingEnum, param its values).
 */
public class TeleServiceBean extends BasePostBean {

    private int setting_type;
    private Map<String, Object> param;

    public int getSetting_type() {
        return setting_type;
    }

    public void setSetting_type(int setting_type) {
        this.setting_type = setting_type;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }
}
