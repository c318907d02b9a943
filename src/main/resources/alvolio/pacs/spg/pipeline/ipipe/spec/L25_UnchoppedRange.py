# Level 2 -> 2.5 of an unchopped range scan.
# The instrument's science steps are not rebuilt here: the level is made from the one before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None})
level = MapContext(obs.getLevel2())
level.getMeta().set("script", Parameter("L25_UnchoppedRange"))
obs.setLevel2_5(level)
