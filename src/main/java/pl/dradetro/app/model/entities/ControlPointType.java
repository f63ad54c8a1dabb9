/*
 * Names the three kinds of report: controls, police vehicles and warnings.
 */
package pl.dradetro.app.model.entities;

public enum ControlPointType {
    CONTROL, POLICE, WARNING
}
