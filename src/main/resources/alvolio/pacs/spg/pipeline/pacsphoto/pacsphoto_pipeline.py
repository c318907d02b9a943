# Photometer pipeline from level 0 to level 2, run by runPacsSpg with obs and cameraList set;
# levels 1 and 2 are run once for each camera.
from alvolio.pacs.spg.pipeline import SelectPacsPipeline
selector = SelectPacsPipeline(obs, False)
exec(selector.getLevel05Script())
for camera in cameraList:
    exec(selector.getLevel1Script())
    exec(selector.getLevel2Script())
