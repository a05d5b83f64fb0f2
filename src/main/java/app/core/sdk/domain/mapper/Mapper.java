package app.core.sdk.domain.mapper;

/**
 * Maps one value to another; null where it has no counterpart.
 */
public interface Mapper<I, O> {
  O map(I obj);
}
