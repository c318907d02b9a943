# Level 2.5 (or 2 where there is none) -> 3 of a spectrometer observation.
# The instrument's science steps are not rebuilt here: the level is made from the one before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None})
level = MapContext(obs.getLevel2_5() or obs.getLevel2())
level.getMeta().set("script", Parameter("L3_All"))
obs.setLevel3(level)
