/*
 * Reports an instrument's machine name, inner machine name, board version and board series;
 * version and series can also be set.
 */
package instr.context.scope.delegate;

/**仪器机型*/
public interface IBoard {

	/**如"DSO8000"，不同能力仪器对象之间有共同的机型。*/
	String getMachineName();

    /**如"DSO8204P"。非常相近的版本之间有时没有根本区别。*/
	String getBoardVersion();
	void setBoardVersion(String ver);
    
    /**如"DSO8000P"。不同机型间有共同系列。*/
	String getBoardSeries();
	void setBoardSeries(String ser);

    /**如"DSO8204"。不同版本间有共同机器名。*/
	String getMachineNameInner();
}
