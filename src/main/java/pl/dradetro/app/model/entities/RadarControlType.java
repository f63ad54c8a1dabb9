/*
 * One constant per speed camera table: OPP, PP and RL.
 */
package pl.dradetro.app.model.entities;

public enum RadarControlType {
    OPP, PP, RL
}
