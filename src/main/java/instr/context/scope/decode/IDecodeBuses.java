package instr.context.scope.decode;

import java.util.List;
import java.util.stream.Collectors;

public interface IDecodeBuses
{
	List<IDecodeBus> getBuses();
	
	List<Integer> getThresholds();
	/**
	 * @param index, usually can be got from selection in the Ui of combox.
	 */
	Integer getThreshold(int index);
	void setThreshold(int index, int value);
	
	/**
	 * Names keep the order of getBuses(), so a selected name's index works with get(index).
	 */
	default public List<String> getBusesName()
	{
		return getBuses().stream().map(b -> b.getName()).collect(Collectors.toList());
	}
	
	default public IDecodeBus get(int index)
	{
		return getBuses().get(index);
	}
}
