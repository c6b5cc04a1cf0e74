/*
 * Interface with no members at all.
 */
package instr.context.scope.decode;

public interface IDecodeOptions
{

}
