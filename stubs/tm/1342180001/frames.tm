# Sample telemetry of observation 1342180001: frames packets.
apid=1154
packets=16384
