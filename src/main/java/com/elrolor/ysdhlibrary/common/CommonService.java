package com.elrolor.ysdhlibrary.common;

public interface CommonService {

    /**
     * True until the agreement at the first start has been accepted.
     */
    boolean isFirstStart();
}
