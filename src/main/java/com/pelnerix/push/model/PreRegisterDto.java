/*
 * Holds SMS pre-registration data in package-private fields that are filled only through setters.
 * With no getters, only code in this package can read the values back.
 */
package com.pelnerix.push.model;

/**
 * Contain fields for SMS preRegistration.
 * */
public class PreRegisterDto {
    String mobileNo;
    String nationalId;

    String code;
    /**
     * Being a boxed Long, customerId stays null until setCustomerId is called.
     */
    Long customerId;
    String uuid;

    String deviceDesc;
    String deviceType;

    /**
     * Stays null unless setFcmSubscription is called, like every other field here.
     */
    String fcmSubscription;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFcmSubscription(String fcmSubscription) {
        this.fcmSubscription = fcmSubscription;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
