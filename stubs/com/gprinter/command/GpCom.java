// Stand-in for the label printer SDK's result codes (com.gprinter.command.GpCom; not served by any
// registry). Callers turn the service's int answers back into codes with ERROR_CODE.values()[n],
// so SUCCESS must stay the first constant.
package com.gprinter.command;

public class GpCom {

    public enum ERROR_CODE {
        SUCCESS,
        FAILED,
        INVALID_DEVICE_PARAMETERS,
        DEVICE_ALREADY_OPEN,
        PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE code) {
        if (code == null) {
            return "未知错误";
        }
        switch (code) {
            case SUCCESS:
                return "成功";
            case FAILED:
                return "失败";
            case INVALID_DEVICE_PARAMETERS:
                return "设备参数无效";
            case DEVICE_ALREADY_OPEN:
                return "设备已打开";
            case PORT_IS_NOT_OPEN:
                return "端口未打开";
            default:
                return "未知错误";
        }
    }
}
