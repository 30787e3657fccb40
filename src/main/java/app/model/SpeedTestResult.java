package app.model;

/**
 * One row of speed_test. SpeedTestDaoImpl builds it with the no-argument constructor and fills
 * the fields one by one; an id of 0 means not saved yet.
 */
public class SpeedTestResult {
    public long id;
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    public int connectionType;
    public String networkNameSim;
    public String networkName;
    public long latency;
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public String appPerformance;
}
