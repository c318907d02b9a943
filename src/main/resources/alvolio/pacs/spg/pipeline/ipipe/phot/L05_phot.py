# Level 0 -> 0.5 of a photometer observation, for all cameras.
# The instrument's science steps are not rebuilt here: the level is made from the one before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None})
level = MapContext(obs.getLevel0())
level.getMeta().set("script", Parameter("L05_phot"))
obs.setLevel0_5(level)
