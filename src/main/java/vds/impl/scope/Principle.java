/*
 * Contract for one machine model: series matching by load ID, name-to-ID lookups both ways, and
 * its configuration directory.
 */
package vds.impl.scope;

import vds.impl.device.MachineType;

public interface Principle {

    boolean isSameSeries(int loadID);

    MachineType getMachineType();

    String getMachineTypeName(int id);
    int          getMachineID(String machName);

    String       getConfigurationDirectory();
}
