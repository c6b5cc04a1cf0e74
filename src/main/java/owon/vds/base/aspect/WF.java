package owon.vds.base.aspect;

/*
 * 
 * 真实通道的抽象波形接口
 * */
public interface WF extends IWF {

}
//end of file
