# Sample telemetry of observation 1342180001: averaged ramps packets.
apid=1156
packets=4096
