/*
 * Shared update constants: a 10 KiB buffer size, task delay, connection timeout and temporary
 * directory name.
 */
package owon.vds.uibase.update;

public interface IUpdateReference {
    int BUFFER_SIZE = 10 * 1024;
    int TaskDelayTime = 0;
    int HttpURLConnectionTimeout = 3000;
    String TempDir = "downloadTemp";
}
