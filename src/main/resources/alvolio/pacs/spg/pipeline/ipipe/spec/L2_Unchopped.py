# Level 1 -> 2 of an unchopped spectrometer observation.
# The instrument's science steps are not rebuilt here: the level is made from the one before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None})
level = MapContext(obs.getLevel1())
level.getMeta().set("script", Parameter("L2_Unchopped"))
obs.setLevel2(level)
obs.setObsState("LEVEL2_PROCESSED")
