// Stand-in for ME's plug-in description: what the version window shows of a plug-in.
package Options.Plugins;

public class DummyPlugin {

    final String version, uuid, licenseId;

    public DummyPlugin(String name, String version, String description, String uuid, String licenseId) {
        this.version = version;
        this.uuid = uuid;
        this.licenseId = licenseId;
    }

    public String getVersion() {
        return version;
    }

    public String getUUID() {
        return uuid;
    }

    public String getLicenseID() {
        return licenseId;
    }
}
