package vds.impl.job;

/**
 * 通讯协议常量的根接口，具体的命令字节见 CommunicateProtocol。
 */
interface CProtocol {
}
