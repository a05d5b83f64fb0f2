/*
 * Declares conversion between a model M and an entity E; either direction may return null.
 */
package sdk.secret.convert

/** Maps a model to the entity the database stores, and back; null when it cannot. */
interface EntityMapper<E, M> {
    fun toEntity(model: M): E?
    fun fromEntity(entity: E): M?
}
