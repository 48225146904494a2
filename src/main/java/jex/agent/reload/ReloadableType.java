/*
 * Categories under which the manager groups registered reloadables and routes reload requests.
 */
package jex.agent.reload;

public enum ReloadableType {
    JEX_SYSTEM,
    BIZ_SYSTEM,
    USER;
}
