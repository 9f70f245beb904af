/*
 * Holds the connection and identity details of one camera as plain strings, covering the camera
 * itself, its device, a forwarder server and a storage server, each with id, name, address or port
 * fields. Every accessor reads or writes a single field with no checking or conversion, so null,
 * empty or malformed values pass through unchanged. Three fields are exposed under two getter and
 * setter spellings each, and both spellings share the same storage.
 */
package com.alnedex.model.video;

import java.io.Serializable;

/**
 * No field is transient, so default Java serialization writes every value, deviceuerpwd included.
 */
public class CameraInfo implements Serializable {

    private String gatewaycode;//服务器code


    public String getGatewaycode() {
        return gatewaycode;
    }

    public void setGatewaycode(String gatewaycode) {
        this.gatewaycode = gatewaycode;
    }

    public String getDeviceuserip() {
        return deviceuserip;
    }

    public void setDeviceuserip(String deviceuserip) {
        this.deviceuserip = deviceuserip;
    }

    /**
     * Fields may be declared after the accessors that use them, because field order in the class
     * body does not affect access from methods.
     */
    private String deviceuserip;//设备功能ip
    private String channelno;//设备通道号
    private String forwarderserverid;
    private String forwarderserverip;
    /**
     * Kept as a plain String, so it stays in memory and in any serialized copy exactly as it was
     * set.
     */
    private String deviceuerpwd;
    /**
     * Ports are stored as strings, so callers must parse them before use, and an empty or
     * non-numeric value is accepted here without error.
     */
    private String storageservercmdport;
    private String cameratype;
    private String storageserverid;
    private String deviceid;
    private String forwarderserverdataport;
    private String cameraid;
    private String storageserverip;
    private String cameraname;
    private String position;
    private String forwarderservername;
    private String storageservername;
    private String devicename;
    private String deviceusername;
    private String storageserverdataport;
    private String forwarderservercmdport;
    private String cameradescript;

    public String getChannelno() {
        return channelno;
    }

    public void setChannelno(String channelno) {
        this.channelno = channelno;
    }

    public String getForwarderserverid() {
        return forwarderserverid;
    }

    public void setForwarderserverid(String forwarderserverid) {
        this.forwarderserverid = forwarderserverid;
    }

    public String getForwarderserverip() {
        return forwarderserverip;
    }

    public void setForwarderserverip(String forwarderserverip) {
        this.forwarderserverip = forwarderserverip;
    }

    public String getDeviceuerpwd() {
        return deviceuerpwd;
    }

    public void setDeviceuerpwd(String deviceuerpwd) {
        this.deviceuerpwd = deviceuerpwd;
    }

    public String getStorageservercmdport() {
        return storageservercmdport;
    }

    public void setStorageservercmdport(String storageservercmdport) {
        this.storageservercmdport = storageservercmdport;
    }

    /**
     * Lower-case-c spelling that reads the same cameratype field as getCameratype, so either
     * getter returns whatever either setter last wrote.
     */
    public String getcameratype() {
        return cameratype;
    }

    public void setcameratype(String cameratype) {
        this.cameratype = cameratype;
    }

    public String getStorageserverid() {
        return storageserverid;
    }

    public void setStorageserverid(String storageserverid) {
        this.storageserverid = storageserverid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getForwarderserverdataport() {
        return forwarderserverdataport;
    }

    public void setForwarderserverdataport(String forwarderserverdataport) {
        this.forwarderserverdataport = forwarderserverdataport;
    }

    /**
     * Shares the cameraid field with getCameraid and setCameraid; a write through one spelling is
     * visible through the other.
     */
    public String getcameraid() {
        return cameraid;
    }

    public void setcameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public String getStorageserverip() {
        return storageserverip;
    }

    public void setStorageserverip(String storageserverip) {
        this.storageserverip = storageserverip;
    }

    /**
     * Shares the cameraname field with getCameraname and setCameraname, so the two pairs cannot
     * hold different names.
     */
    public String getcameraname() {
        return cameraname;
    }

    public void setcameraname(String cameraname) {
        this.cameraname = cameraname;
    }

    public String getForwarderservername() {
        return forwarderservername;
    }

    public void setForwarderservername(String forwarderservername) {
        this.forwarderservername = forwarderservername;
    }

    public String getStorageservername() {
        return storageservername;
    }

    public void setStorageservername(String storageservername) {
        this.storageservername = storageservername;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceusername() {
        return deviceusername;
    }

    public void setDeviceusername(String deviceusername) {
        this.deviceusername = deviceusername;
    }

    public String getStorageserverdataport() {
        return storageserverdataport;
    }

    public void setStorageserverdataport(String storageserverdataport) {
        this.storageserverdataport = storageserverdataport;
    }

    public String getForwarderservercmdport() {
        return forwarderservercmdport;
    }

    public void setForwarderservercmdport(String forwarderservercmdport) {
        this.forwarderservercmdport = forwarderservercmdport;
    }

    public String getCameradescript() {
        return cameradescript;
    }

    public void setCameradescript(String cameradescript) {
        this.cameradescript = cameradescript;
    }

    /**
     * Standard bean spelling of the cameratype accessor; setCameratype and setcameratype overwrite
     * each other, so the last call wins.
     */
    public String getCameratype() {
        return cameratype;
    }

    public void setCameratype(String cameratype) {
        this.cameratype = cameratype;
    }

    /**
     * Bean-style pair for cameraid, backed by the same field as getcameraid and setcameraid.
     */
    public String getCameraid() {
        return cameraid;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    /**
     * Bean-style pair for cameraname, backed by the same field as the lower-case-c pair above.
     */
    public String getCameraname() {
        return cameraname;
    }

    public void setCameraname(String cameraname) {
        this.cameraname = cameraname;
    }

    /**
     * Returned as stored, with no format imposed, so callers must agree on how position is
     * written.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
