/*
 * Paired with an Axis as the key for MarkerPresenter's on/off state.
 */
package owon.vds.mvp.page.marker;

/**
 * 界定marker作用在 时域还是频域
 */
public enum MarkerDomain{
	TimeDomain,FrequencyDomain
}
