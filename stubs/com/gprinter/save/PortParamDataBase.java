// Stand-in for the label printer SDK's saved port settings store (com.gprinter.save.PortParamDataBase;
// not served by any registry). Settings of printer slot id are read from the app's
// SharedPreferences file "gp_port_params" under the keys "<id>.portType", "<id>.portOpenState" and
// "<id>.bluetoothAddr"; a slot with nothing saved gives fresh PortParameters.
package com.gprinter.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.gprinter.io.PortParameters;

public class PortParamDataBase {

    public static final String PREFS_NAME = "gp_port_params";

    private final SharedPreferences preferences;

    public PortParamDataBase(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public PortParameters queryPortParamDataBase(String id) {
        PortParameters param = new PortParameters();
        param.setPortType(preferences.getInt(id + ".portType", param.getPortType()));
        param.setPortOpenState(preferences.getBoolean(id + ".portOpenState", param.getPortOpenState()));
        param.setBluetoothAddr(preferences.getString(id + ".bluetoothAddr", param.getBluetoothAddr()));
        return param;
    }
}
