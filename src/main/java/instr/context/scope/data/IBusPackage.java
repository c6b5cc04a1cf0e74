/*
 * Gives the number of buses and each bus's decoded data.
 */
package instr.context.scope.data;

public interface IBusPackage
{
    int countOfBuses();

    DecodeData extract(int busNum);

}
