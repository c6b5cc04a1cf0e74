package instr.context.scope;

/**
 * Measurement values are pulled through fetch, which may throw.
 */
public interface IScopeMeasurement {

	/**
	 * 1. 读ScopeController的MeasureController字段参数,若可用返回 <br>
	 * 2. 满足条件,发送给下位机,得到回复V为空,C清 <br>
	 * 3. 得到fetch回复的值,递归等待下次请求 <br>
	 * 
	 * @throws Exception
	 */
	public void fetch() throws Exception;

}
