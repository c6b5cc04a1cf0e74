package owon.vds.base.aspect;

// Marker interface.
public interface IOrgan {
}
//end of file
