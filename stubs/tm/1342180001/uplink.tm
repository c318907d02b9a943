# Sample telemetry of observation 1342180001: the uplink keywords of the observation.
obsid=1342180001
cusMode=PacsLineSpec
source=point
chopNod=true
object=NGC 1068
