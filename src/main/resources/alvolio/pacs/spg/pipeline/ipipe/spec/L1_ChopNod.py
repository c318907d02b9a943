# Level 0.5 -> 1 of a chopped-nodded spectrometer observation.
# The instrument's science steps are not rebuilt here: the level is made from the one before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None})
level = MapContext(obs.getLevel0_5())
level.getMeta().set("script", Parameter("L1_ChopNod"))
obs.setLevel1(level)
