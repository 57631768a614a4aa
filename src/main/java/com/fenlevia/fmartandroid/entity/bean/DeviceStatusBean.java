/*
 * Holds one device status snapshot in which almost every property is a FoundationBean pairing a
 * string value with a string "when". Most properties are public fields that also have getters and
 * setters, so direct access and the accessors read and write the same state. Nothing is parsed or
 * checked here, and any property not yet assigned stays null.
 */
package com.fenlevia.fmartandroid.entity.bean;

/**
 * 设备状态bean
 */
public class DeviceStatusBean {

    public String uuid;
    public FoundationBean Switch;
    public FoundationBean Direction;
    public FoundationBean Pause;
    public FoundationBean WorkMode;
    public FoundationBean Speed;
    public FoundationBean TimerOpen;
    public FoundationBean TimerLeft;
    public FoundationBean WorkStatus;
    public FoundationBean BatteryStatus;
    public FoundationBean clearArea;
    public FoundationBean clearRunTime;
    public FoundationBean mapCur;
    public FoundationBean mapFre;
    public FoundationBean ErrorCode;
    public FoundationBean onlineState;
    /**
     * These three fields are private, unlike the ones above, so other code reaches them only
     * through their accessors. The long constructor never sets them, so they stay null until a
     * setter is called.
     */
    private FoundationBean UpdateStatus;
    private FoundationBean UpgradePercentage;
    private FoundationBean Stop_Cleaning;

    /**
     * The Worktime and Workarea accessors come before their field declarations, which Java allows
     * inside instance methods. They behave like the other accessors.
     */
    public FoundationBean getWorktime() {
        return Worktime;
    }

    public void setWorktime(FoundationBean worktime) {
        Worktime = worktime;
    }

    public FoundationBean getWorkarea() {
        return Workarea;
    }

    public void setWorkarea(FoundationBean workarea) {
        Workarea = workarea;
    }

    /**
     * Both fields are public, and the long constructor does not take them. They are filled only by
     * direct assignment or by setWorktime and setWorkarea.
     */
    public FoundationBean Worktime;
    public FoundationBean Workarea;

    /**
     * The no-argument constructor leaves every field null, so every getter returns null until the
     * matching field is assigned.
     */
    public DeviceStatusBean() {
    }

    /**
     * The switch parameter is named aSwitch because switch is a reserved word in Java. The sixteen
     * arguments are copied by position, so swapping two FoundationBean arguments still compiles
     * but stores them under the wrong properties.
     */
    public DeviceStatusBean(String uuid, FoundationBean aSwitch, FoundationBean direction, FoundationBean pause, FoundationBean workMode, FoundationBean speed, FoundationBean timerOpen, FoundationBean timerLeft, FoundationBean workStatus, FoundationBean batteryStatus, FoundationBean clearArea, FoundationBean clearRunTime, FoundationBean mapCur, FoundationBean mapFre, FoundationBean errorCode,FoundationBean onlineState) {
        this.uuid = uuid;
        Switch = aSwitch;
        Direction = direction;
        Pause = pause;
        WorkMode = workMode;
        Speed = speed;
        TimerOpen = timerOpen;
        TimerLeft = timerLeft;
        WorkStatus = workStatus;
        BatteryStatus = batteryStatus;
        this.clearArea = clearArea;
        this.clearRunTime = clearRunTime;
        this.mapCur = mapCur;
        this.mapFre = mapFre;
        ErrorCode = errorCode;
        this.onlineState=onlineState;
    }

    public FoundationBean getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(FoundationBean onlineState) {
        this.onlineState = onlineState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public FoundationBean getSwitch() {
        return Switch;
    }

    public void setSwitch(FoundationBean aSwitch) {
        Switch = aSwitch;
    }

    public FoundationBean getDirection() {
        return Direction;
    }

    public void setDirection(FoundationBean direction) {
        Direction = direction;
    }

    public FoundationBean getPause() {
        return Pause;
    }

    public void setPause(FoundationBean pause) {
        Pause = pause;
    }

    public FoundationBean getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(FoundationBean workMode) {
        WorkMode = workMode;
    }

    public FoundationBean getSpeed() {
        return Speed;
    }

    public void setSpeed(FoundationBean speed) {
        Speed = speed;
    }

    public FoundationBean getTimerOpen() {
        return TimerOpen;
    }

    public void setTimerOpen(FoundationBean timerOpen) {
        TimerOpen = timerOpen;
    }

    public FoundationBean getTimerLeft() {
        return TimerLeft;
    }

    public void setTimerLeft(FoundationBean timeLeft) {
        TimerLeft = timeLeft;
    }

    public FoundationBean getWorkStatus() {
        return WorkStatus;
    }

    public void setWorkStatus(FoundationBean workStatus) {
        WorkStatus = workStatus;
    }

    public FoundationBean getBatteryStatus() {
        return BatteryStatus;
    }

    public void setBatteryStatus(FoundationBean batteryStatus) {
        BatteryStatus = batteryStatus;
    }

    public FoundationBean getClearArea() {
        return clearArea;
    }

    public void setClearArea(FoundationBean clearArea) {
        this.clearArea = clearArea;
    }

    public FoundationBean getClearRunTime() {
        return clearRunTime;
    }

    public void setClearRunTime(FoundationBean clearRunTime) {
        this.clearRunTime = clearRunTime;
    }

    public FoundationBean getMapCur() {
        return mapCur;
    }

    public void setMapCur(FoundationBean mapCur) {
        this.mapCur = mapCur;
    }

    public FoundationBean getMapFre() {
        return mapFre;
    }

    public void setMapFre(FoundationBean mapFre) {
        this.mapFre = mapFre;
    }

    public FoundationBean getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(FoundationBean errorCode) {
        ErrorCode = errorCode;
    }

    public FoundationBean getUpdateStatus() {
        return UpdateStatus;
    }

    public void setUpdateStatus(FoundationBean updateStatus) {
        UpdateStatus = updateStatus;
    }

    public FoundationBean getUpgradePercentage() {
        return UpgradePercentage;
    }

    public void setUpgradePercentage(FoundationBean upgradePercentage) {
        UpgradePercentage = upgradePercentage;
    }

    public FoundationBean getStop_Cleaning() {
        return Stop_Cleaning;
    }

    public void setStop_Cleaning(FoundationBean stop_Cleaning) {
        Stop_Cleaning = stop_Cleaning;
    }

    /**
     * FoundationBean is a non-static inner class, so code creating one needs an enclosing
     * instance, for example status.new FoundationBean(v, w). Both value and when are kept as raw
     * strings, and callers convert them.
     */
    public class FoundationBean {
        public String value;
        public String when;

        public FoundationBean() {
        }

        /**
         * Both arguments are stored as given, and null is accepted.
         */
        public FoundationBean(String value, String when) {
            this.value = value;
            this.when = when;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getWhen() {
            return when;
        }

        public void setWhen(String when) {
            this.when = when;
        }
    }

}
